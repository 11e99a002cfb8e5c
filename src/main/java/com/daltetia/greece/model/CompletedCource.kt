/*
 * Gson model for one course's completion record: its id and a nullable list of CompletedChapters
 * entries, both null when the keys are absent.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CompletedCource {
    @SerializedName("courceid")
    @Expose
    @get:JvmName("getcourceid")
    @set:JvmName("setcourceid")
    var courceid: Int? = null
    @SerializedName("completedchapters")
    @Expose
    @get:JvmName("getcompletedchapters")
    @set:JvmName("setcompletedchapters")
    var completedchapters: ArrayList<CompletedChapters>? = null
}
