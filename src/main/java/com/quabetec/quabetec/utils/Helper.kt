/*
 * Static Android helpers shared across the app: debug logging, reading the stored user session,
 * building a user agent and device id, status bar styling, dialogs, and pushing device and
 * analytics data. Several helpers read the live activity from Application.currentActivityReference
 * through getCurrentActivity, so their result changes when no activity is alive:
 * getUserAgentString then reports a fixed uuid label and sendDeviceInfo sends nothing. Session
 * data comes from the "user-session" key of SessionHelper's data helper, which getUserSession
 * parses with MoshiHelper and analyticsTagEvent reads as a raw JSONObject.
 */
package com.quabetec.quabetec.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.quabetec.quabetec.Application
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.fragments.ConfirmDialog
import com.quabetec.quabetec.fragments.StandardDialog
import com.quabetec.quabetec.models.UserSession

import java.util.Locale
import java.util.StringJoiner

import org.json.JSONObject

class Helper {
    companion object {
        private var mFirebaseAnalytics: FirebaseAnalytics? = null

        @JvmStatic
        fun getCurrentActivity(): Activity? {
            // Returns null when the reference is unset or its activity has been collected.
            return Application.currentActivityReference?.get()
        }


        fun log(vararg messages: Any?) {
            // Joins every argument with single spaces and writes null ones as "null", so log("id",
            // null, 3) prints "id null 3" under the DEBUG_CONSOLE tag.
            val sj = StringJoiner(" ")
            for (message in messages) {
                if (message == null) {
                    sj.add("null")
                } else {
                    sj.add(message.toString())
                }
            }

            Log.d(Constants.DEBUG_CONSOLE, sj.toString())
        }

        fun getCleanHistoryIntent(context: Activity?, cls: Class<*>?): Intent {
            val intent = Intent(context, cls)
            // Together these flags start the target in a fresh task and clear the old back stack,
            // so Back cannot return to earlier screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }

        fun getUserSession(context: Context): UserSession? {
            val dataHelper = SessionHelper.getDataHelper(context)

            // A missing key gives null without parsing; a stored value that MoshiHelper cannot
            // parse also ends as null.
            if (!dataHelper.hasData("user-session")) return null

            return MoshiHelper.getUserSessionFromJson(dataHelper.getData("user-session"))
        }


        /**
         * Each field is written as key:value followed by a semicolon between the "(&" and "&)"
         * markers; uuid goes through getCurrentActivity, so it falls back to the fixed label when
         * no activity is alive.
         */
        fun getUserAgentString(): String {
            return "Android.com.quabetec.quabetec/ (&version:1.0.13 - Beta;" +
                    "build:33;" +
                    "os_version:" + Build.VERSION.RELEASE + ";" +
                    "uuid:" + getUUID(getCurrentActivity()) + ";" +
                    "language:" + Locale.getDefault().language + ";" +
                    "target:" + Build.MANUFACTURER + ";" +
                    "model:" + Build.MODEL + ";" +
                    "name:android_doesn't_support_name;" +
                    "&)"

        }

        fun getUUID(context: Context?): String {
            // With a context this returns the Settings.Secure ANDROID_ID; with null it returns a
            // fixed label instead of an id.
            return if (context != null) {
                Settings.Secure.getString(context.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                "Turbo Native Android"
            }
        }

        fun changeStatusBarColor(context: Context?, color: Int) {
            // The color argument is a color resource id resolved through ContextCompat; any
            // context that is not an AppCompatActivity is ignored.
            if (context !is AppCompatActivity) return

            val window = context.window

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // finally change the color
            window.statusBarColor = ContextCompat.getColor(context, color)
        }

        fun showConfirmDialog(
            activity: Context,
            message: String?,
            onConfirm: () -> Unit,
            onCancel: () -> Unit
        ) =
            ConfirmDialog(activity, message, onConfirm, onCancel).show()


        fun showStandardDialog(context: Context, message: String?, onConfirm: (() -> Unit)?) =
            StandardDialog(context, message, onConfirm).show()

        fun sendDeviceInfo(fcmToken: String) {
            val activity = getCurrentActivity()

            // Returns without sending unless the current activity is a RegularActivity.
            val regularActivity = activity as? RegularActivity ?: return

            regularActivity.delegate.currentSessionNavHostFragment
                .session
                .webView
                .let { webView ->
                    val deviceModel = Build.MODEL
                    val deviceManufacturer = Build.MANUFACTURER
                    val uuid = getUUID(regularActivity)

                    // Values are placed inside single-quoted literals of a call to the page's
                    // NativeEvaluateHandler.saveDevice; the name field gets Build.MODEL and the
                    // model field gets Build.MANUFACTURER.
                    val command =
                        "NativeEvaluateHandler.saveDevice({ user: {name: '${deviceModel}' , model: '${deviceManufacturer}' , fcm_token: '${fcmToken}' , uuid: '${uuid}' } })"

                    Log.d(Constants.DEBUG_GENERAL, "Sending device info...")

                    // The script is run on the UI thread, where the WebView has to be used.
                    regularActivity.runOnUiThread {
                        TurboHelper.runEvaluateJavascript(webView, command)
                    }
                }
        }

        fun analyticsTagEvent(activity: Activity, title: String) {
            val screenName = title.split("\u00bb")[0]
            var loginStatus = false
            var userId = ""

            // The user counts as logged in when the stored value differs from DEF_VALUE; the
            // session JSON is then read a second time and its "id" becomes userId.
            if (SessionHelper
                    .getDataHelper(activity.applicationContext)
                    .getData("user-session") != DEF_VALUE
            ) {
                loginStatus = true
                // JSONObject throws if the stored text is not a JSON object or has no "id" key.
                userId =
                    JSONObject(
                        SessionHelper
                            .getDataHelper(activity.applicationContext)
                            .getData("user-session")
                    )
                        .get("id").toString()
            }

            // All three values are logged as strings under "screenView", e.g. loginStatus "false"
            // with an empty userId for a guest.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val screenBundle = Bundle()
            screenBundle.putString("screenName", screenName)
            screenBundle.putString("loginStatus", loginStatus.toString())
            screenBundle.putString("userId", userId)
            firebaseAnalytics.logEvent("screenView", screenBundle)
        }

    }
}
