/*
 * Pause callback for a download; it does nothing when a download pauses.
 */
package com.daltetia.greece.activity

import com.downloader.OnPauseListener

class DownloadAudioPauseListener : OnPauseListener {
    override fun onPause() {

    }
}
