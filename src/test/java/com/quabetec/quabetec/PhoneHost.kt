package com.quabetec.quabetec

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * The phone's part that Robolectric leaves out: the manifest's Firebase init provider, started
 * before the app runs, the normal permissions the install grants, and the device's ANDROID_ID.
 */
object PhoneHost {
    fun start(): android.app.Application {
        val app = RuntimeEnvironment.getApplication()
        // A fresh process has no activity in the foreground yet.
        Application.currentActivityReference = null
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        }
        // Normal permissions are granted when the app is installed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The public folders lie in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath())
        return app
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * RegularActivity started and resumed, its start page requested.
     */
    fun regularActivity(intent: Intent? = null): RegularActivity {
        start()
        val activity = Robolectric.buildActivity(RegularActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    fun webView(activity: RegularActivity) = activity.delegate.currentSessionNavHostFragment.session.webView

    /**
     * The page's part: the web view reports the requested page loaded.
     */
    fun finishPage(activity: RegularActivity) {
        val webView = webView(activity)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        idle()
    }

    /**
     * The page's part: it answers the last script the app evaluated.
     */
    fun answerScript(activity: RegularActivity, value: String) {
        shadowOf(webView(activity)).lastEvaluatedJavascriptCallback.onReceiveValue(value)
        idle()
    }
}
