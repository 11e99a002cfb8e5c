/*
 * Serializable Gson model of a meditation item; unlike ChooseMeditation, every field starts with
 * an empty string, zero or false, so keys missing from the JSON leave those defaults instead of
 * unset lateinit fields.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChooseMeditationModel : Serializable{
    @SerializedName("id")
    @Expose
    var meditateId: Int?=0
        get() = field
        set(meditateId) {
            field = meditateId
        }
    @SerializedName("title")
    @Expose
    var title: String = ""
    @SerializedName("subTitle")
    @Expose
    var subTitle: String = ""
    @SerializedName("audioFile")
    @Expose
    var audioFile: String = ""
    @SerializedName("audioType")
    @Expose
    var type: String = ""
    @SerializedName("color")
    @Expose
    var color: String = ""
    @SerializedName("minute")
    @Expose
    var minute: String? = ""
    @SerializedName("second")
    @Expose
    var second: String? = ""
    @SerializedName("downloadId")
    @Expose
    var downloadId: Int? = 0
    @SerializedName("imageFile")
    @Expose
    private var imageFile: String = ""

    fun getimageFile(): String {
        return imageFile
    }

    fun setimageFile(title: String) {
        imageFile = title
    }

    @SerializedName("paidFree")
    @Expose
    var paidFree: String? = ""

    @SerializedName("idex")
    @Expose
    var idex: String? = ""


    @SerializedName("fav")
    @Expose
    var fav: Boolean = false
}
