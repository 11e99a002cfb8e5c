package com.daltetia.greece.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the given permissions on behalf of activity. The answer arrives in the activity's
 * onRequestPermissionsResult under requestCode, where processPermissionsResult reads it.
 */
class ManagePermissions(
    val activity: Activity,
    val permissions: List<String>,
    val requestCode: Int
) {

    fun checkPermissions() {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toTypedArray(), requestCode)
        }
    }

    /**
     * True when every permission of the request was granted.
     */
    fun processPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        if (requestCode != this.requestCode || grantResults.isEmpty()) return false
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
