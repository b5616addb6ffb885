// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves: the
// members this app calls, asking through the activity's own permission request.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import android.content.pm.PackageManager
import io.reactivex.Observable

data class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean = false
)

class RxPermissions(private val activity: FragmentActivity) {
    /**
     * Asks for every permission not yet granted, then emits one Permission for all of them:
     * granted when all are, with a rationale to show when any refused one may still be asked for.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val name = permissions.joinToString(", ")
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(Permission(name, true))
            emitter.onComplete()
            return@create
        }
        val key = "rxpermissions#" + System.nanoTime()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val refused = missing.filter { result[it] != true }
            emitter.onNext(
                Permission(
                    name,
                    refused.isEmpty(),
                    refused.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                )
            )
            emitter.onComplete()
        }
        launcher.launch(missing.toTypedArray())
    }
}
