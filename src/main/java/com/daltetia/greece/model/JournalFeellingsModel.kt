/*
 * One feeling choice with its id, both nullable and filled by Gson.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalFeellingsModel {
    @SerializedName("feeling")
    @Expose
    var feeling: String? = null

    @SerializedName("feelingId")
    @Expose
    var feelingId: Int? = null


}
