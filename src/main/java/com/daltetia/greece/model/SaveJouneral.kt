/*
 * Holds only the status string Gson reads from a response, as a lateinit field.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SaveJouneral {
    @Expose
    @SerializedName("status")
    lateinit var status: String
}
