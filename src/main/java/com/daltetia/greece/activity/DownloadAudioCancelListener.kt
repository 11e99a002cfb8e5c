/*
 * Resets the stored download id to zero when a download is cancelled.
 */
package com.daltetia.greece.activity

import com.downloader.OnCancelListener
import com.daltetia.greece.MyApplication

class DownloadAudioCancelListener: OnCancelListener {
    override fun onCancel() {
        MyApplication.prefs!!.downloadId = 0
    }
}
