/*
 * Serializable Gson model for one lesson. lessonId, fetured, home and downloadId are public
 * nullable Ints, while the text fields are private and reached through explicit get and set pairs.
 * Implementing java.io.Serializable lets an instance be passed whole, for example as an Intent
 * extra, because String and Int are both serializable. Any key absent from the JSON leaves its
 * field null.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LessonHomeModel:Serializable {


    @SerializedName("lessonId")
    @Expose
    var lessonId: Int? = null

    @SerializedName("lessonNo")
    @Expose
    private var lessonNo: String? = null

    @SerializedName("lessonName")
    @Expose
    private var lessonName: String? = null

    @SerializedName("paidFree")
    @Expose
    private var paidFree: String? = null

    @SerializedName("audioFile")
    @Expose
    private var audioFile: String? = null

    @SerializedName("minute")
    @Expose
    private var minute: String? = null

    @SerializedName("second")
    @Expose
    private var second: String? = null

    @SerializedName("imageFile")
    @Expose
    private var imageFile: String? = null

    @SerializedName("fetured")
    @Expose
    var fetured: Int? = null


    @SerializedName("home")
    @Expose
    var home: Int? = null

    @SerializedName("downloadId")
    @Expose
    var downloadId: Int? = null

    fun getLessonNo(): String? {
        return lessonNo
    }

    fun setLessonNo(lessonNo: String) {
        this.lessonNo = lessonNo
    }

    fun getLessonName(): String? {
        return lessonName
    }

    fun setLessonName(lessonName: String) {
        this.lessonName = lessonName
    }

    fun getPaidFree(): String? {
        return paidFree
    }

    fun setPaidFree(paidFree: String) {
        this.paidFree = paidFree
    }

    fun getAudioFile(): String? {
        return audioFile
    }

    fun setAudioFile(audioFile: String) {
        this.audioFile = audioFile
    }

    fun getMinute(): String? {
        return minute
    }

    fun setMinute(minute: String) {
        this.minute = minute
    }

    fun getSecond(): String? {
        return second
    }

    fun setSecond(second: String) {
        this.second = second
    }

    fun getImageFile(): String? {
        return imageFile
    }

    fun setImageFile(imageFile: String) {
        this.imageFile = imageFile
    }

}
