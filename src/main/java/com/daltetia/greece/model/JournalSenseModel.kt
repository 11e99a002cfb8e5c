/*
 * Gson target pairing a list of sense entries with a list of where entries; each stays null if its
 * key is missing.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalSenseModel {

    @SerializedName("sense")
    @Expose
    var sense: List<Journal_Sense_Sense>? = null

    @SerializedName("where")
    @Expose
    var where: List<Journal_Sense_Where>? = null

}
