/*
 * Handles Firebase push events: each new registration token is passed to Helper.sendDeviceInfo,
 * and each message is logged and shown as a notification.
 */
package com.quabetec.quabetec.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quabetec.quabetec.utils.Helper

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Firebase calls this whenever it issues a token, so the token is sent right away without
     * waiting for saveFCMToken.
     */
    override fun onNewToken(token: String) {
        Log.i("DEBUG", "MyFirebaseMessagingService onNewToken: $token")

        Helper.sendDeviceInfo(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i("DEBUG", "MyFirebaseMessagingService onMessageReceived: $remoteMessage")
        Log.i("DEBUG", "MyFirebaseMessagingService From: ${remoteMessage.from}")
        Log.i("DEBUG", "MyFirebaseMessagingService data payload: ${remoteMessage.data}")

        // The notification needs a context, taken from the current activity; when there is none,
        // the message is only logged and no notification is posted.
        Helper.getCurrentActivity()?.let {
            Helper.log(
                "MyFirebaseMessagingService#onMessageReceived",
                "remoteMessage.getData()",
                remoteMessage.data.toString()
            )
            FcmHelper.showNotification(it, remoteMessage)
        } ?: run {
            Helper.log(
                "MyFirebaseMessagingService#onMessageReceived",
                "currentActivity is null"
            )
        }
    }
}
