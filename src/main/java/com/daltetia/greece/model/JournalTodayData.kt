/*
 * Response wrapper that Gson fills with a status string and the single journal entry found under
 * the "userjournal" key.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalTodayData {

    @SerializedName("status")
    @Expose
    var status: String? = null


    @SerializedName("userjournal")
    @Expose
    var userjournal: JournalTodayDataInfo? = null


}
