/*
 * Holds one JSON response that Gson fills by the serialized names: six lists of
 * JournalRecordsDataModel entries, one per journal category, plus a status string. Each field
 * keeps its null initializer when its key is absent from the JSON.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalRecordData {

    @SerializedName("feeling")
    @Expose
    var feeling: List<JournalRecordsDataModel>? = null

    @SerializedName("how")
    @Expose
    var how: List<JournalRecordsDataModel>? = null


    @SerializedName("sense")
    @Expose
    var sense: List<JournalRecordsDataModel>? = null


    @SerializedName("situation")
    @Expose
    var situation: List<JournalRecordsDataModel>? = null


    @SerializedName("status")
    @Expose
    var status: String? = null


    @SerializedName("time")
    @Expose
    var time: List<JournalRecordsDataModel>? = null

    @SerializedName("where")
    @Expose
    var where: List<JournalRecordsDataModel>? = null


}
