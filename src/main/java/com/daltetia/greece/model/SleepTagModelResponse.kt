/*
 * Holds a status and two lists of plain strings under stories and sounds, all null when their keys
 * are absent.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class SleepTagModelResponse
{
    @Expose
    @SerializedName("status")
    var status: String? = null

    @Expose
    @SerializedName("stories")
    var stories: ArrayList<String>? = null

    @Expose
    @SerializedName("sounds")
    var sounds: ArrayList<String>? = null
}
