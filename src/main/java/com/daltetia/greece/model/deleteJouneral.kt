/*
 * Gson fills status from the "status" key and leaves it null if the key is missing.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class deleteJouneral {
    @Expose
    @SerializedName("status")
    var status: String? = null
}
