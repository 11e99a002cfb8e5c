/*
 * Gson target for the home response: lists of courses, featured items, lessons, meditations and
 * sleep entries, plus one meditation state and subscription and date strings. Every field except
 * userType is lateinit. A key absent from the JSON leaves its field unset, and the first read of
 * that field throws UninitializedPropertyAccessException. userType is read-only from Kotlin and
 * starts as an empty string rather than unset.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeModel {
    @SerializedName("course")
    @Expose
    lateinit var course: List<CourseHomeModel>

    @SerializedName("endDate")
    @Expose
    lateinit var endDate: String

    @SerializedName("featured")
    @Expose
    lateinit var featured: List<FeaturedModel>

    @SerializedName("lesson")
    @Expose
    lateinit var lesson: List<LessonHomeModel>

    @SerializedName("meditation")
    @Expose
    lateinit var meditation: List<MeditationModel>

    @SerializedName("meditationState")
    @Expose
    lateinit var meditationState: MeditationStateModel

    @SerializedName("sleep")
    @Expose
    lateinit var sleep: List<SleepModel>

    @SerializedName("startDate")
    @Expose
    lateinit var startDate: String


    @SerializedName("status")
    @Expose
    lateinit var status: String

    @SerializedName("subscription")
    @Expose
    lateinit var subscription: String

    @SerializedName("subscriptionThrough")
    @Expose
    lateinit var subscriptionThrough: String

    @SerializedName("subscriptionType")
    @Expose
    lateinit var subscriptionType: String

    @SerializedName("userType")
    @Expose
    val userType: String=""

}
