/*
 * Receives broadcasts and only logs them. It stores the context, stops when the intent has no
 * extras, and otherwise logs once more if the app's own process is in the foreground.
 */
package com.quabetec.quabetec.fcm

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class FirebaseDataReceiver : BroadcastReceiver() {
    var mContext: Context? = null

    override fun onReceive(context: Context, intent: Intent) {
        Log.w("DEBUG", "FirebaseDataReceiver onReceive")

        this.mContext = context

        val bundle = intent.extras

        if (bundle == null) {
            Log.w("DEBUG", "FirebaseDataReceiver bundle is null")
            return
        }

        if (isAppOnForeground(context)) {
            Log.w("DEBUG", "FirebaseDataReceiver app is running")
        }
    }

    /**
     * Walks the running processes and returns true only for one named after this package with
     * foreground importance. A null process list counts as not in the foreground.
     */
    private fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses =
            activityManager.runningAppProcesses ?: return false

        val packageName = context.packageName

        for (appProcess in runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                return true
            }
        }

        return false
    }
}
