package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One report row: an option name and how many journal entries chose it.
 */
class JournalRecordsDataModel {
    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("value")
    var value: Int? = null
}
