/*
 * Gson target holding a status and a totalJoined count as text.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JoinModel {
    @SerializedName("status")
    @Expose
    lateinit var status: String


    /**
     * JvmName gives the JVM accessors the names gettotalJoined and settotalJoined, so Java callers
     * must use those.
     */
    @SerializedName("totalJoined")
    @Expose
    @get:JvmName("gettotalJoined")
    @set:JvmName("settotalJoined")
    lateinit var totalJoined: String

}
