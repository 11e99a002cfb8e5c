/*
 * Gson-mapped response holding a status string and a CourseModel list; both are lateinit and throw
 * if read while unset.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Course {
    @SerializedName("status")
    @Expose
    lateinit var status: String
    @SerializedName("course")
    @Expose
    @set:JvmName("setCeditate")
    lateinit var course: List<CourseModel>

}
