/*
 * Holds one live session as Gson reads it from JSON, with each property mapped to its key by
 * @SerializedName and marked @Expose so it is kept even when Gson skips unexposed fields. Being
 * Serializable, an instance can be written whole through Java serialization.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LiveModel : Serializable {
    @Expose
    @SerializedName("bannerImage")
    var bannerImage: String? = null

    /**
     * The JvmName annotations give Java callers getchannal and setchannal instead of getChannal
     * and setChannal, and paidFree and startDateTime follow the same pattern.
     */
    @Expose
    @SerializedName("channal")
    @get:JvmName("getchannal")
    @set:JvmName("setchannal")
    var channal: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("duration")
    var duration: String? = null

    @Expose
    @SerializedName("fav")
    var fav = false

    @Expose
    @SerializedName("instructorImage")
    var instructorImage: String? = null

    @Expose
    @SerializedName("instructorName")
    var instructorName: String? = null

    /**
     * Stays null when the key is absent, unlike fav, which keeps false.
     */
    @Expose
    @SerializedName("joined")
    var joined: Boolean? = null

    @Expose
    @SerializedName("paidFree")
    @get:JvmName("getpaidFree")
    @set:JvmName("setpaidFree")
    var paidFree: String? = null

    @Expose
    @SerializedName("sessionId")
    var sessionId: Int? = null

    @Expose
    @SerializedName("startDate")
    var startDate: String? = null

    @Expose
    @SerializedName("startDateTime")
    @get:JvmName("getstartDateTime")
    @set:JvmName("setstartDateTime")
    var startDateTime: String? = null

    @Expose
    @SerializedName("startTime")
    var startTime: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("totalJoined")
    var totalJoined: Int? = null

    @Expose
    @SerializedName("youtubeUrl")
    var youtubeUrl: String? = null
}
