// Stand-in for the Bugfender crash-report and remote-logging service (com.bugfender.sdk): no
// served version has the calls this app makes, and the service is not reached from here. It keeps
// what the app asked of it and logs to Logcat.
package com.bugfender.sdk

import android.app.Application
import android.content.Context
import android.util.Log

object Bugfender {
    private const val TAG = "Bugfender"

    var initialized = false
        private set
    var crashReportingEnabled = false
        private set
    var uiEventLoggingEnabled = false
        private set
    val deviceStrings = mutableMapOf<String, String?>()

    @JvmStatic
    fun init(context: Context, appKey: String, debug: Boolean) {
        initialized = true
        Log.i(TAG, "init for ${context.packageName}")
    }

    @JvmStatic
    fun enableCrashReporting() {
        crashReportingEnabled = true
    }

    @JvmStatic
    fun enableUIEventLogging(application: Application) {
        uiEventLoggingEnabled = true
    }

    @JvmStatic
    fun setDeviceString(key: String, value: String?) {
        deviceStrings[key] = value
        Log.i(TAG, "$key = $value")
    }
}
