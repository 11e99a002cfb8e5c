/*
 * Gson wrapper for a ProfileDetail and a status; both throw on read if left unset.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Profile {
    @Expose
    @SerializedName("data")
    lateinit var data:ProfileDetail

    @Expose
    @SerializedName("status")
    lateinit var status:String
}
