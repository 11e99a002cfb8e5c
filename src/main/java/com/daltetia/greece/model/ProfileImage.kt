/*
 * Carries a status string and an image url parsed by Gson; both are lateinit and throw if read
 * unset.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileImage
{
    @Expose
    @SerializedName("status")
    lateinit var status: String

    @Expose
    @SerializedName("url")
    lateinit var url: String
}
