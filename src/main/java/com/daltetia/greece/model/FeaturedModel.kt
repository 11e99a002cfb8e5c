/*
 * Gson target for one entry of HomeModel's featured list. Most text fields are lateinit, so
 * reading one whose key was missing from the JSON throws UninitializedPropertyAccessException. In
 * contrast, id and timer are nullable and stay null when absent, and displayOnHome starts false.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeaturedModel {
    @SerializedName("backgroundImage")
    @Expose
    lateinit var backgroundImage: String

    @SerializedName("description")
    @Expose
    lateinit var description: String

    @SerializedName("displayOnHome")
    @Expose
    var displayOnHome: Boolean = false

    @SerializedName("fileType")
    @Expose
    lateinit var fileType: String

    @SerializedName("fileUrl")
    @Expose
    lateinit var fileUrl: String

    @SerializedName("fromTable")
    @Expose
    lateinit var fromTable: String

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("paidFree")
    @Expose
    lateinit var paidFree: String

    @SerializedName("previewText")
    @Expose
    lateinit var previewText: String

    @SerializedName("subTitle")
    @Expose
    lateinit var subTitle: String

    @SerializedName("timer")
    @Expose
    var timer: Boolean? = null

    @SerializedName("title")
    @Expose
    lateinit var title: String

}
