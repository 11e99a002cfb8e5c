/*
 * Serializable Gson model of one chapter: ids for it and its course, title texts, a file reference
 * with its type, a duration split into minute and second strings, and a completion string.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChapterModel : Serializable{
    @SerializedName("chapterId")
    @Expose
    var chapterId: Int? = null
    @SerializedName("courseId")
    @Expose
    var courseId: Int? = null
    /**
     * title, subTitle, fileUrl, textChapter and fileType are lateinit, so if the JSON lacks any of
     * these keys the property stays unset and reading it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("title")
    @Expose
    lateinit var title: String
    @SerializedName("subTitle")
    @Expose
    lateinit var subTitle: String
    @SerializedName("fileUrl")
    @Expose
    lateinit var fileUrl: String
    @SerializedName("textChapter")
    @Expose
    lateinit var textChapter: String
    @SerializedName("fileType")
    @Expose
    lateinit var fileType: String
    /**
     * Minute and second stay strings as received, so any arithmetic on the duration needs parsing
     * first.
     */
    @SerializedName("minute")
    @Expose
    var minute: String? = null
    @SerializedName("second")
    @Expose
    var second: String? = null
    @SerializedName("completed")
    @Expose
    var completed: String? = null

    // Alternate spelling of "completed", backed by the same field
    var complited: String?
        get() = completed
        set(completed) {
            // The setter parameter shadows the property name, so the assignment needs the explicit
            // this.
            this.completed = completed
        }
}
