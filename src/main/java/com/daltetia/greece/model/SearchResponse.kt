/*
 * Groups search results by kind, each under its own JSON key, into one Gson-parsed response. Every
 * field is nullable with a null default, so a kind missing from the JSON stays null rather than
 * becoming an empty list.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class SearchResponse
{
    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("meditationState")
    var meditationState: MeditationStateModel? = null

    // The JSON key is sleep while the property is sleepData; Gson matches by the annotation name.
    @Expose
    @SerializedName("sleep")
    var sleepData: SleepList? = null

    @Expose
    @SerializedName("chooseMeditation")
    var chooseMeditation: ArrayList<ChooseMeditationModel>? = null

    @Expose
    @SerializedName("courses")
    var courses: ArrayList<CourseModel>? = null

    @Expose
    @SerializedName("meditation")
    var meditation: ArrayList<MeditationModel>? = null

    @Expose
    @SerializedName("liveSessions")
    var liveSessions: ArrayList<LiveModel>? = null
}
