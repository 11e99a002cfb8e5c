/*
 * Gson-mapped response holding a status string and the ChapterModel list found under the "chapter"
 * key; both are lateinit, so an absent key leaves the field unset and reading it throws.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Chapter {
    @SerializedName("status")
    @Expose
    lateinit var status: String

    @SerializedName("chapter")
    @Expose
    lateinit var chapter: List<ChapterModel>

}
