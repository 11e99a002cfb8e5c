/*
 * Serializable Gson model of one meditation audio entry, with its id, a featured marker, titles,
 * audio and image file references, a duration split into minute and second strings, an audio type,
 * a paid or free marker and a download id.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChooseMeditation : Serializable{
    @SerializedName("id")
    @Expose
    private var id: Int? = null

    // Exposes the "id" field under the name sleepId
    var sleepId: Int?
        get() = id
        set(sleepId) {
            this.id = sleepId
        }
    @SerializedName("fetured")
    @Expose
    var fetured: Int? = null
    /**
     * Six string fields below are lateinit, so an absent JSON key leaves one unset and reading it
     * throws.
     */
    @SerializedName("title")
    @Expose
    lateinit var title: String
    @SerializedName("subTitle")
    @Expose
    lateinit var subTitle: String
    @SerializedName("audioFile")
    @Expose
    lateinit var audioFile: String
    @SerializedName("minute")
    @Expose
    var minute: String? = null
    @SerializedName("second")
    @Expose
    var second: String? = null
    @SerializedName("audioType")
    @Expose
    lateinit var audioType: String
    @SerializedName("imageFile")
    @Expose
    lateinit var imageFile: String
    @SerializedName("paidFree")
    @Expose
    lateinit var paidFree: String

    /**
     * Stays null when the response carries no "downloadId".
     */
    @SerializedName("downloadId")
    @Expose
    var downloadId: Int? = null
}
