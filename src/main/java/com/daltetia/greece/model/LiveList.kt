/*
 * Response wrapper holding a list of LiveModel entries and a status string, both private and
 * reached through get and set pairs.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LiveList {

    @SerializedName("data")
    @Expose
    private var livedata: List<LiveModel>? = null


    @SerializedName("status")
    @Expose
    private var status: String? = null

    fun getlivedata(): List<LiveModel>? {
        return livedata
    }

    fun setlivedata(livedata: List<LiveModel>) {
        this.livedata = livedata
    }

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

}
