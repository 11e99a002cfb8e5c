/*
 * Serializable meditation statistics for one customer, such as streaks, minutes and session
 * counts, parsed from JSON by Gson.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MeditationStateModel : Serializable{

    /**
     * The Int? defaults of 0 cover absent keys, but an explicit JSON null still yields null.
     */
    @Expose
    @SerializedName("currentStreak")
    var currentStreak: Int?=0

    @Expose
    @SerializedName("customerId")
    var customerId: Int?=0

    @Expose
    @SerializedName("lastPlayed")
    var lastPlayed: Int?=0

    @Expose
    @SerializedName("longestStreak")
    var longestStreak: Int?=0

    @Expose
    @SerializedName("minuteMeditated")
    var minuteMeditated: Int?=0

    @Expose
    @SerializedName("stateId")
    var stateId: Int ?=0

    @Expose
    @SerializedName("totalSessions")
    var totalSessions: Int ?=0

    @Expose
    var userDateTime: String?=""
}
