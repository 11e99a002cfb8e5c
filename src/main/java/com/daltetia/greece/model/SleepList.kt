/*
 * Pairs a story list and a sound list, read by Gson under the keys stories and sound.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class SleepList {
    @Expose
    @SerializedName("stories")
    lateinit var stories: List<StoryModel>

    @Expose
    @SerializedName("sound")
    lateinit var sound: List<SoundModel>
}
