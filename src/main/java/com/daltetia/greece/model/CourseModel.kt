/*
 * Holds one course, filled by Gson from the JSON keys named in each @SerializedName. It is
 * Serializable, so Java serialization can write the whole object. Most fields are nullable and
 * start null, so a key absent from the JSON leaves its field null.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CourseModel : Serializable {
    @SerializedName("completed")
    @Expose
    var completed: String? = null


    @SerializedName("backgroundImage")
    @Expose
    var backgroundImage: String? = null


    @SerializedName("courseDescription")
    @Expose
    var courseDescription: String? = null


    @SerializedName("courseId")
    @Expose
    var courseId: Int? = null

    @SerializedName("courseSubscription")
    @Expose
    var courseSubscription: String? = null


    @SerializedName("fileType")
    @Expose
    var fileType: String? = null


    @SerializedName("home")
    @Expose
    var home: Int? = null

    /**
     * This field is lateinit, so reading it before Gson or a caller sets it throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("paidFree")
    @Expose
    lateinit var paidFree: String


    @SerializedName("previewFile")
    @Expose
    var previewFile: String? = null

    @SerializedName("previewText")
    @Expose
    var previewText: String? = null


    @SerializedName("subTitle")
    @Expose
    var subTitle: String? = null


    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("fav")
    @Expose
    var fav: Boolean=false

    /**
     * This is a second name for completed with no backing field of its own, so every read and
     * write goes to completed and the two always match.
     */
    var complited: String?
        get() = completed
        set(complited) {
            completed = complited
        }
}
