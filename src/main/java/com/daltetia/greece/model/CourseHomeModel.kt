/*
 * Serializable Gson model of a course shown on the home screen, carrying its id, a home marker,
 * background image, titles, paid or free marker, preview file with its type, preview text and
 * description.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CourseHomeModel:Serializable{
    @SerializedName("courseId")
    @Expose
    var courseId: Int? = null

    @SerializedName("home")
    @Expose
    var home: Int? = null

    @SerializedName("backgroundImage")
    @Expose
    var backgroundImage: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("subTitle")
    @Expose
    var subTitle: String? = null

    /**
     * The only lateinit field here: every other field is nullable and stays null when its key is
     * absent, but a missing "paidFree" leaves this unset and reading it throws.
     */
    @SerializedName("paidFree")
    @Expose
    lateinit var paidFree: String

    @SerializedName("fileType")
    @Expose
    var fileType: String? = null

    @SerializedName("previewFile")
    @Expose
    var previewFile: String? = null

    @SerializedName("previewText")
    @Expose
    var previewText: String? = null

    @SerializedName("courseDescription")
    @Expose
    var courseDescription: String? = null
}
