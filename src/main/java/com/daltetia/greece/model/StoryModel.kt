/*
 * Carries one story item in the same shape as SoundModel, with the same keys including fav and
 * downloadId, for Gson parsing and Java serialization. Strings are lateinit, so reading one whose
 * key was absent throws UninitializedPropertyAccessException.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StoryModel  : Serializable{

    @Expose
    @SerializedName("sleepId")
    var sleepId: Int? = null

    @Expose
    @SerializedName("title")
    lateinit var title: String

    @Expose
    @SerializedName("paidFree")
    lateinit var paidFree: String

    @Expose
    @SerializedName("subTitle")
    lateinit var subTitle: String

    @Expose
    @SerializedName("audioFile")
    lateinit var audioFile: String

    @Expose
    @SerializedName("imageFile")
    lateinit var imageFile: String

    @Expose
    @SerializedName("audioType")
    lateinit var audioType: String

    @Expose
    @SerializedName("home")
    var home: Int? = null

    /**
     * home and fetured are nullable Ints, so a missing key leaves null, not zero.
     */
    @Expose
    @SerializedName("fetured")
    var fetured: Int? = null

    @Expose
    @SerializedName("displayOnHome")
    var displayOnHome: Boolean = false

    @Expose
    @SerializedName("downloadId")
    var downloadId: Int? = null

    /**
     * fav and displayOnHome both read false when their keys are absent.
     */
    @Expose
    @SerializedName("fav")
    var fav = false

    @Expose
    @SerializedName("minute")
    var minute: String? = null

    @Expose
    @SerializedName("second")
    var second: String? = null

    @Expose
    @SerializedName("timer")
    var timer: Boolean? = null
}
