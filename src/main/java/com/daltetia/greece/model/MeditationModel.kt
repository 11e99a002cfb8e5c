/*
 * Serializable meditation item parsed from JSON by Gson.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MeditationModel : Serializable{

    @Expose
    @SerializedName("meditateId")
    var meditateId: Int?=0

    /**
     * Empty defaults cover absent keys, yet Gson writes an explicit JSON null here despite the
     * non-null type.
     */
    @Expose
    @SerializedName("title")
    var title: String=""

    @Expose
    @SerializedName("subTitle")
    var subTitle: String=""

    @Expose
    @SerializedName("audioFile")
    var audioFile: String=""

    @Expose
    @SerializedName("type")
    var type: String=""

    @Expose
    @SerializedName("color")
    var color: String=""

    @Expose
    @SerializedName("minute")
    var minute: String? =""

    @Expose
    @SerializedName("second")
    var second: String? =""

    @Expose
    @SerializedName("downloadId")
    var downloadId: Int?=0

    @Expose
    var fav: Boolean=false

    @Expose
    var popUp: Boolean?=null

    @Expose
    var popupText: String?=""
}
