/*
 * Start-or-resume callback for a download; it does nothing on either event.
 */
package com.daltetia.greece.activity

import com.downloader.OnStartOrResumeListener

class DownloadAudioStartListener: OnStartOrResumeListener {
    override fun onStartOrResume() {

    }
}
