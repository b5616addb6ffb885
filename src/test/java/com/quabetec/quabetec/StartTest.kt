/*
 * Robolectric tests for the launch sequence and the first screen. One test pins the splash's
 * timing and hand-over by advancing the main looper in two steps. The other checks that
 * RegularActivity's main Turbo session web view carries the app's user agent and bridge, loads the
 * start location, and sits inside the home destination's view.
 */
package com.quabetec.quabetec

import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import com.quabetec.quabetec.features.web.WebHomeFragment
import com.quabetec.quabetec.services.JsBridge
import com.quabetec.quabetec.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheSplashForOneSecondThenHandsOverToRegularActivity() {
        val app = PhoneHost.start()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        // The splash must hide the action bar and keep the screen on.
        assertFalse(splash.supportActionBar!!.isShowing)
        assertTrue(splash.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Advancing 900 ms and then 100 ms brackets the hand-over at one second: nothing is
        // started or finishing at 900 ms, but both have happened by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(RegularActivity::class.java.name, next.component!!.className)
        // CLEAR_TOP is required on the hand-over intent, and the splash must finish.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun regularActivityLoadsTheStartLocationInTheMainSession() {
        PhoneHost.start()
        // The expected user agent is read from Helper before the activity exists, then compared
        // with the session web view's setting.
        val userAgent = Helper.getUserAgentString()
        val activity = Robolectric.buildActivity(RegularActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val webView = activity.delegate.currentSessionNavHostFragment.session.webView
        assertEquals(userAgent, webView.settings.userAgentString)
        // The page's AndroidBridge name must map to a JsBridge instance.
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidBridge") is JsBridge)
        assertEquals("https://app.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(activity.delegate.currentNavDestination is WebHomeFragment)
        // The web view's grandparent must be the home destination's root view, which shows the
        // session web view is attached to that fragment.
        assertEquals(activity.delegate.currentNavDestination!!.fragment.view, webView.parent.parent)
    }
}
