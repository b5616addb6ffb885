/*
 * Robolectric tests for the push messaging side: the Firebase messaging service, the page-load
 * check that turns on messaging auto-init, and the broadcast receiver's logging. Each test starts
 * from PhoneHost, usually through a resumed RegularActivity whose session web view records the
 * scripts the app evaluates. The tests observe results through shadows of the web view, the
 * notification manager and the log.
 */
package com.quabetec.quabetec.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.quabetec.quabetec.PhoneHost
import com.quabetec.quabetec.PhoneHost.finishPage
import com.quabetec.quabetec.PhoneHost.idle
import com.quabetec.quabetec.PhoneHost.webView
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.utils.SessionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FcmTest {
    @Test
    fun newTokenIsSentToThePageAndAMessageShowsANotification() {
        val activity = PhoneHost.regularActivity()
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // A new token is expected to be passed to the page as a saveDevice call whose script
        // embeds the token.
        service.onNewToken("t1")
        idle()
        val script = shadowOf(webView(activity)).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("NativeEvaluateHandler.saveDevice({ user: {") && script.contains("fcm_token: 't1'"))

        // The bundle uses the keys RemoteMessage reads for a notification's title and body, so the
        // service handles it as a displayable message.
        val data = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Order shipped")
            putString("gcm.n.body", "On its way")
        }
        service.onMessageReceived(RemoteMessage(data))
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification may exist. It must be on the "general" channel, and its content
        // intent must open RegularActivity.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("general", notification.channelId)
        assertEquals("Order shipped", shadowOf(notification).contentTitle)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(RegularActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun completedVisitSavesTheDeviceOnlyWhenSignedInWithoutTheCookie() {
        val activity = PhoneHost.regularActivity()
        // Auto-init starts off so that any later true value can only come from the page-load
        // check.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        SessionHelper.getDataHelper(activity).setData("user-session", """{"type":"login","id":7,"email":"a@b.example"}""")
        CookieManager.getInstance().setCookie("https://app.example", "device_saved=1")
        // With a stored login and the device_saved cookie present, finishing a page must leave
        // auto-init off.
        finishPage(activity)
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled)

        // Clearing the cookie makes the same page load switch auto-init on.
        CookieManager.getInstance().removeAllCookies(null)
        finishPage(activity)
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)
    }

    @Test
    fun dataReceiverLogsTheBroadcast() {
        val app = PhoneHost.start()
        // An intent without extras is expected to log the null-bundle message. Adding one extra
        // switches the log to the running-app message.
        FirebaseDataReceiver().onReceive(app, Intent("com.google.android.c2dm.intent.RECEIVE"))
        assertTrue(ShadowLog.getLogsForTag("DEBUG").any { it.msg == "FirebaseDataReceiver bundle is null" })

        FirebaseDataReceiver().onReceive(app, Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("k", "v"))
        assertTrue(ShadowLog.getLogsForTag("DEBUG").any { it.msg == "FirebaseDataReceiver app is running" })
    }
}
