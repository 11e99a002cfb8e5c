/*
 * Stores a Dexter multi-permission result in a Ref.BooleanRef that the caller owns, so the caller
 * can read the outcome after the check.
 */
package com.daltetia.greece.activity

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlin.jvm.internal.Ref

class CheckDownloadPermissionListener internal constructor(private val isPermission: Ref.BooleanRef) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        // Both checks run in order, so a permanent denial overrides a full grant; if neither
        // holds, the holder keeps its earlier value.
        if (report.areAllPermissionsGranted()) {
            isPermission.element = true
        }
        if (report.isAnyPermissionPermanentlyDenied) {
            isPermission.element = false
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
        // Continues the request without showing any rationale.
        token.continuePermissionRequest()
    }
}
