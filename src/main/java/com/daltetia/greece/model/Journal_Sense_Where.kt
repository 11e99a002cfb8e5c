/*
 * Gson model for one where option: an id plus a label typed Any, whose runtime type follows the
 * JSON value.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Journal_Sense_Where {

    @SerializedName("wh")
    @Expose
    var wh: Any? = null

    @SerializedName("whId")
    @Expose
    var whId: Int? = null

}
