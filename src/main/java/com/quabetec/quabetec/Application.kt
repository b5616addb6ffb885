/*
 * Sets up the app process: it registers itself for activity lifecycle callbacks so it can keep a
 * static weak reference to the resumed activity, and starts Bugfender with crash reporting and UI
 * event logging. When a stored user session exists, the device is tagged with that user's email.
 */
package com.quabetec.quabetec

import android.app.Activity
import android.os.Bundle
import com.bugfender.sdk.Bugfender
import com.quabetec.quabetec.utils.Helper
import java.lang.ref.WeakReference

class Application : android.app.Application(), android.app.Application.ActivityLifecycleCallbacks {
    override fun onCreate() {
        super.onCreate()
        // Registering before any activity starts lets onActivityResumed catch the first activity
        // too.
        registerActivityLifecycleCallbacks(this)

        Bugfender.init(this, "", false)
        Bugfender.enableCrashReporting()
        Bugfender.enableUIEventLogging(this)

        // With no stored session, no email string is attached to the device.
        val userSession = Helper.getUserSession(this)
        if (userSession != null) {
            Bugfender.setDeviceString("userEmail", userSession.email)
        }
    }

    companion object {
        // The activity currently in the foreground, cleared while paused
        @JvmStatic
        var currentActivityReference: WeakReference<Activity>? = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // A weak reference, so this static field does not keep a finished activity from being
        // garbage collected.
        currentActivityReference = WeakReference<Activity>(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // This clears the field whichever activity paused, so readers see null between one
        // activity pausing and the next resuming.
        currentActivityReference = null
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
