/*
 * Checks one runtime permission through Dexter and runs a callback only once it is granted. Any
 * other outcome goes to requestPermission, which shows a confirm dialog. If the denial is
 * permanent, the dialog opens the app settings; otherwise it asks for the permission again with
 * the system prompt.
 */
package com.quabetec.quabetec.utils

import android.app.Activity
import androidx.core.app.ActivityCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.quabetec.quabetec.R

fun checkPermissionAndDo(activity: Activity, permission: String, block: () -> Unit) {
    Dexter.withContext(activity)
        .withPermissions(permission)
        .withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                if (report!!.areAllPermissionsGranted()) {
                    block()
                } else if (report.isAnyPermissionPermanentlyDenied) {
                    requestPermission(activity, permission, true)
                } else {
                    requestPermission(activity, permission, false)
                }
            }

            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                requestPermission(activity, permission, false)

                // Lets Dexter go on with its pending request after the dialog is queued, so the
                // request is not left waiting.
                token!!.continuePermissionRequest()
            }
        })
        .check()
}

fun requestPermission(activity: Activity, permission: String, isAnyPermissionPermanentlyDenied: Boolean) {
    Helper.showConfirmDialog(
        activity,
        activity.getString(R.string.permission_settings),
        {
            if (isAnyPermissionPermanentlyDenied) {
                ActivityUtil.openApplicationSettings(activity)
            } else {
                // Request code 1 is fixed, so the result reaches the activity's
                // onRequestPermissionsResult under that code.
                ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
            }
        },
        {}
    )
}
