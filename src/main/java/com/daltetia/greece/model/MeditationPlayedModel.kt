/*
 * Serializable record of whether one meditation, by id, was played.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MeditationPlayedModel : Serializable{

    @Expose
    @SerializedName("meditationId")
    var meditationId: Int?=0

    /**
     * Java callers read this through isPlayed().
     */
    @Expose
    @SerializedName("played")
    @get:JvmName("isPlayed")
    var played: Boolean?=false
}
