/*
 * Gson model linking a chapter id to a course id; the JvmName annotations make Java callers use
 * all-lowercase names such as getchapterid and setcourceid.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CompletedChapters {
    @SerializedName("chapterid")
    @Expose
    @get:JvmName("getchapterid")
    @set:JvmName("setchapterid")
    var chapterid: Int? = null
    @SerializedName("courceid")
    @Expose
    @get:JvmName("getcourceid")
    @set:JvmName("setcourceid")
    var courceid: Int? = null
}
