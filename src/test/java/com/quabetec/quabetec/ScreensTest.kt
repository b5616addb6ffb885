/*
 * Robolectric tests for three entry points: the full-screen web activity, the OAuth deep link
 * handled by AuthenticationActivity, and the Application's crash reporting and current-activity
 * tracking. Each test calls PhoneHost.start first. A test then drives an activity through its
 * lifecycle with a Robolectric controller and checks web view settings, window flags or shared
 * helpers at each step.
 */
package com.quabetec.quabetec

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.bugfender.sdk.Bugfender
import com.quabetec.quabetec.PhoneHost.idle
import com.quabetec.quabetec.utils.ActivityUtil
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.SessionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun fullScreenWebShowsTheModelImmersiveWhileResumed() {
        PhoneHost.start()
        val intent = Intent().putExtra("url", "https://app.example/models/3?x=1")
        val controller = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup()
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(webView.settings.javaScriptEnabled)
        // The user agent must begin with the app's package and version marker.
        assertTrue(webView.settings.userAgentString.startsWith("Android.com.quabetec.quabetec/ (&version:1.0.13"))
        assertEquals("https://app.example/models/3?x=1", shadowOf(webView).lastLoadedUrl)
        // Masking with the three flags checks only immersive bits, so other system UI flags set by
        // the platform do not affect the comparison.
        @Suppress("DEPRECATION")
        val immersive = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        @Suppress("DEPRECATION")
        assertEquals(immersive, activity.window.decorView.systemUiVisibility and immersive)

        // Pausing is expected to clear all three flags, and resuming comes before the back click
        // so the activity is live when it finishes.
        controller.pause()
        @Suppress("DEPRECATION")
        assertEquals(0, activity.window.decorView.systemUiVisibility and immersive)
        controller.resume()
        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signInDeepLinkRunsOauthLoginAfterEveryPageLoad() {
        val app = PhoneHost.start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/oauth?enc_oauth_bundle=abc%221"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // The browsable VIEW intent must resolve through the manifest to AuthenticationActivity,
        // not to another activity.
        assertEquals(AuthenticationActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(AuthenticationActivity::class.java, link).setup().get()
        idle()
        val webView = activity.delegate.currentSessionNavHostFragment.session.webView
        // After any page finishes, the percent-encoded quote in enc_oauth_bundle must reach the
        // script decoded and escaped inside the JavaScript string literal, and no loading view may
        // remain.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://app.example")
        assertEquals("NativeEvaluateHandler.oauthLogin(\"abc\\\"1\")", shadowOf(webView).lastEvaluatedJavascript)
        assertNull(activity.findViewById<View>(R.id.view_loading))
    }

    @Test
    fun applicationFollowsTheResumedActivityAndStartsCrashReporting() {
        val app = PhoneHost.start() as Application
        // PhoneHost.start runs the Application, which is expected to switch on crash reporting and
        // UI event logging.
        assertTrue(Bugfender.initialized && Bugfender.crashReportingEnabled && Bugfender.uiEventLoggingEnabled)
        SessionHelper.getDataHelper(app).setData("user-session", """{"type":"login","id":7,"email":"a@b.example"}""")
        // onCreate is called a second time after storing a login session, so the stored email is
        // expected to appear as the userEmail device string.
        app.onCreate()
        assertEquals("a@b.example", Bugfender.deviceStrings["userEmail"])

        val controller = Robolectric.buildActivity(RegularActivity::class.java).setup()
        // While resumed, the activity is expected to be the current one in both Helper and
        // ActivityUtil; after pause, Helper must report none.
        assertSame(controller.get(), Helper.getCurrentActivity())
        assertSame(controller.get(), ActivityUtil.getCurrent())
        controller.pause()
        assertNull(Helper.getCurrentActivity())
    }
}
