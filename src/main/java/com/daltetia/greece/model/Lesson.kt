/*
 * Response wrapper holding a lesson list and a status string. Gson writes the private fields by
 * reflection, and any other code reaches them through the get and set methods.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Lesson {

    @SerializedName("lesson")
    @Expose
    private var lesson: List<LessonModel>?=null

    @SerializedName("status")
    @Expose
    private var status: String?=null

    fun getLesson(): List<LessonModel>? {
        return lesson
    }

    /**
     * A non-null list is required here, but the field can still be null from construction or from
     * Gson.
     */
    fun setLesson(meditate: List<LessonModel>) {
        lesson = meditate
    }

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

}
