/*
 * Request body pairing a customer id with a course id. The constructor sets both, and Gson writes
 * them under their JSON keys.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CoursePurchaseRequestModel(pCustomerId: String, pCourseId: Int){
    @SerializedName("customerId")
    @Expose
    var customerId = pCustomerId

    @SerializedName("courseId")
    @Expose
    var courseId: Int? = 0

    init {
        courseId = pCourseId
    }
}
