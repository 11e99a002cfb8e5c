/*
 * Describes one sleep item, with its texts and file paths, as Gson maps it from JSON. Being
 * Serializable, it can be passed as a whole object. The string fields are lateinit and throw if
 * their key was absent. The numeric and flag fields have defaults that remain when their keys are
 * missing.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SleepModel: Serializable {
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

    @Expose
    @SerializedName("fetured")
    var fetured: Int? = null

    /**
     * displayOnHome is the only non-null flag and reads false unless the JSON sets it; timer stays
     * null when absent.
     */
    @Expose
    @SerializedName("displayOnHome")
    var displayOnHome: Boolean = false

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
