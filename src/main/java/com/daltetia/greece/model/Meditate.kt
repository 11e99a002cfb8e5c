/*
 * Gson wrapper for meditation items, the user's meditation state, a status and a subscription.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Meditate {

    /**
     * Reading this or status throws if the JSON left it unset.
     */
    @Expose
    @SerializedName("meditate")
    lateinit var meditate: List<MeditationModel>

    @Expose
    @SerializedName("meditationState")
    var meditationState: MeditationStateModel? = null

    @Expose
    @SerializedName("status")
    lateinit var status: String

    @Expose
    @SerializedName("subscription")
    var subscription: String? = null
}
