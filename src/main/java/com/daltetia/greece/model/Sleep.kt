/*
 * Parses a sleep response that has stories and sounds at the top level and again inside a
 * SleepList under the sleep key.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Sleep{
    /**
     * All five fields are lateinit, so any key missing from the JSON leaves its property throwing
     * on read.
     */
    @Expose
    @SerializedName("subscription")
    lateinit var subscription: String
    @Expose
    @SerializedName("status")
    lateinit var status: String

    @Expose
    @SerializedName("stories")
    lateinit var stories: List<StoryModel>

    @Expose
    @SerializedName("sound")
    lateinit var sound: List<SoundModel>

    @Expose
    @SerializedName("sleep")
    lateinit var sleep: SleepList

}
