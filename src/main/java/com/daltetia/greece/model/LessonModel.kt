/*
 * Serializable Gson model for one lesson that uses the same keys as LessonHomeModel, but with
 * public fields and defaults. Strings start empty and Int fields start at 0.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LessonModel : Serializable {


    @SerializedName("lessonId")
    @Expose
    var lessonId: Int? = 0

    @SerializedName("lessonNo")
    @Expose
    var lessonNo: String = ""

    @SerializedName("lessonName")
    @Expose
    var lessonName: String = ""

    @SerializedName("paidFree")
    @Expose
    var paidFree: String = ""

    @SerializedName("audioFile")
    @Expose
    var audioFile: String = ""

    @SerializedName("minute")
    @Expose
    var minute: String = ""

    @SerializedName("second")
    @Expose
    var second: String = ""

    @SerializedName("imageFile")
    @Expose
    var imageFile: String = ""

    @SerializedName("fetured")
    @Expose
    var fetured: Int? = 0


    @SerializedName("home")
    @Expose
    var home: Int? = 0

    @SerializedName("downloadId")
    @Expose
    var downloadId: Int? = 0


}
