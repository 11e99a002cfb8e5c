/*
 * Gson-mapped envelope for a meditation list, carrying the item list, a meditation state object, a
 * status string and a subscription string, each left null when its key is absent.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChooseMeditationResponce {
    @SerializedName("data")
    @Expose
    var data: List<ChooseMeditationModel>? = null
    @SerializedName("meditationState")
    @Expose
    var meditationState: MeditationStateModel? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("subscription")
    @Expose
    var subscription: String? = null
}
