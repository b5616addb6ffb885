/*
 * Registers the device for push messages and posts incoming ones as notifications.
 * checkDeviceSaved acts only for an authorized session with no non-empty "device_saved" cookie for
 * the base URL. In that case saveDevice turns on Firebase auto-init and fetches the token
 * asynchronously, passing it to Helper.sendDeviceInfo. showNotification builds a high-importance
 * notification that opens RegularActivity in a fresh task.
 */
package com.quabetec.quabetec.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.quabetec.quabetec.R
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.SessionHelper
import java.security.SecureRandom
import java.util.Random

object FcmHelper {
    /**
     * A random id per notification gives each one its own slot, so a new message is added instead
     * of replacing the previous one.
     */
    val rand: Random = SecureRandom()

    fun saveFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("DEBUG", "Fetching FCM registration token failed", task.exception)
                // A failed token fetch only logs a warning and sends nothing.
                return@addOnCompleteListener
            }

            val token = task.result
            if (token != null) Helper.sendDeviceInfo(token)
        }
    }

    fun showNotification(context: Context, remoteMessage: RemoteMessage) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, and creating the "general" channel again keeps an
        // existing channel's user settings, so this can run for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("general", "My Notifications", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = "General proposed notifications"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = context.getColor(R.color.color_primary)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val intent = Intent(context, RegularActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops the task's existing activities, so a tap starts
        // RegularActivity afresh.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val notificationBuilder = NotificationCompat.Builder(context, "general")
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(remoteMessage.notification?.title)
            .setContentIntent(pendingIntent)
            .setContentText(remoteMessage.notification?.body)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setGroup("default")
            .setColor(ContextCompat.getColor(context, R.color.color_primary))

        notificationManager.notify(rand.nextInt(), notificationBuilder.build())
    }

    fun checkDeviceSaved(context: Context) {
        if (SessionHelper.isAuthorized(context) && !isDeviceSaved()) {
            saveDevice()
        }
    }

    fun saveDevice() {
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
        }

        saveFCMToken()
    }

    fun isDeviceSaved(): Boolean {
        val deviceSavedCookie = getCookie("device_saved")

        // True only when the cookie is present and its value is non-empty.
        return !(deviceSavedCookie == null || deviceSavedCookie.isEmpty())
    }

    /**
     * Requires a non-null cookieName. It splits the base URL's cookie string on ";" and each pair
     * on "=". The first pair whose text contains the name anywhere wins, and the text between its
     * first and second "=" is returned, so "device_saved=1" gives "1". No cookies or no matching
     * pair gives null.
     */
    fun getCookie(cookieName: String?): String? {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(Constants.BASE_URL)
        val pairs = cookies?.split(";".toRegex())

        if (pairs != null) {
            for (pair in pairs) {
                val keyValue = pair.split("=".toRegex())

                if (pair.contains(cookieName!!)) {
                    return keyValue[1]
                }
            }
        }

        return null
    }
}
