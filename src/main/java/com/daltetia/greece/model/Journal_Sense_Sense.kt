/*
 * Gson model for one sense option, pairing senseId with a sense typed Any, whose runtime type Gson
 * picks from the JSON value.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Journal_Sense_Sense {
    @SerializedName("sense")
    @Expose
    var sense: Any? = null

    @SerializedName("senseId")
    @Expose
    var senseId: Int? = null

}
