/*
 * Flat Gson model of one day's journal entry: each answer is a single string, the ids are boxed
 * Ints and winStatus is a nullable Boolean. Because of this, a key missing from the JSON leaves
 * its field null rather than zero or false.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalTodayDataInfo {


    @SerializedName("feeling")
    @Expose
    var feeling: String? = null


    @SerializedName("freeWriting")
    @Expose
    var freeWriting: String? = null


    @SerializedName("gratitudeOne")
    @Expose
    var gratitudeOne: String? = null


    @SerializedName("gratitudeThree")
    @Expose
    var gratitudeThree: String? = null


    @SerializedName("gratitudeTwo")
    @Expose
    var gratitudeTwo: String? = null


    @SerializedName("how")
    @Expose
    var how: String? = null


    @SerializedName("journalDate")
    @Expose
    var journalDate: String? = null


    @SerializedName("journalId")
    @Expose
    var journalId: Int? = null

    @SerializedName("sense")
    @Expose
    var sense: String? = null


    @SerializedName("senseWhere")
    @Expose
    var senseWhere: String? = null


    @SerializedName("situaton")
    @Expose
    var situaton: String? = null


    @SerializedName("time")
    @Expose
    var time: String? = null


    @SerializedName("winStatus")
    @Expose
    var winStatus: Boolean? = null


    @SerializedName("winTheday")
    @Expose
    var winTheday: String? = null



    @SerializedName("userId")
    @Expose
    var userId: Int? = null


}
