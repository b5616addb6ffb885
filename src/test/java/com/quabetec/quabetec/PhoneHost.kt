package com.quabetec.quabetec

import android.provider.Settings
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The phone's part that Robolectric leaves out: the manifest's Firebase init provider, started
 * before the app runs, and the device's ANDROID_ID.
 */
object PhoneHost {
    fun start(): android.app.Application {
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        return app
    }
}
