/*
 * Gson-mapped response holding a nullable list of tag strings and a status string.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ChooseTagModelResponce {
    @SerializedName("tags")
    @Expose
    var tags: ArrayList<String>? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
}
