/*
 * Carries one sound item for Gson and Java serialization, with the same fields as SleepModel plus
 * fav and downloadId. String fields are lateinit and throw if their key was missing. The numeric
 * fields and timer stay null, and the two booleans default to false.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SoundModel  : Serializable{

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
     * fav is a non-null Boolean inferred from its false default, so an absent key reads false.
     */
    @Expose
    @SerializedName("fav")
    var fav = false

    /**
     * downloadId stays null unless the JSON supplies one.
     */
    @Expose
    @SerializedName("downloadId")
    var downloadId: Int? = null

    @Expose
    @SerializedName("fetured")
    var fetured: Int? = null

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
