/*
 * Gson target for a reply's "status" key; status stays null when it is absent.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeleteAccountResponce {
    @Expose
    @SerializedName("status")
    var status: String? = null
}
