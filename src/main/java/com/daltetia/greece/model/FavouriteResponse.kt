/*
 * Gson target for a favourites response, grouped by kind. Meditation choices, courses, live
 * sessions and meditations come as lists, sleep as one list object, and there is also a meditation
 * state. Every field is nullable and starts null, so callers must null-check each one.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class FavouriteResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("chooseMeditation")
    @Expose
    var chooseMeditation: ArrayList<ChooseMeditationModel>? = null

    @SerializedName("courses")
    @Expose
    var courses: ArrayList<CourseModel>? = null

    @SerializedName("liveSessions")
    @Expose
    var liveSessions: ArrayList<LiveModel>? = null

    @SerializedName("meditation")
    @Expose
    var meditation: ArrayList<MeditationModel>? = null

    /**
     * The Kotlin name differs from the JSON key sleep.
     */
    @SerializedName("sleep")
    @Expose
    var sleepData: SleepList? = null

    @SerializedName("meditationState")
    @Expose
    var meditationState: MeditationStateModel? = null




}
