/*
 * Robolectric tests that drive JsBridge, the bridge the web page calls, and check what each call
 * leaves behind: toasts, the stored session, started intents, cookies, the clipboard and the
 * Purchases setup. The bridge is built with no arguments, so each test first brings up an activity
 * through PhoneHost. It then reads the results from that activity's shadow or from shared
 * singletons. The payment test also captures standard output and polls the main looper, because
 * its outcome arrives later and is only printed.
 */
package com.quabetec.quabetec.services

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import com.quabetec.quabetec.CameraActivity
import com.quabetec.quabetec.FullScreenWebActivity
import com.quabetec.quabetec.MainActivity
import com.quabetec.quabetec.PhoneHost
import com.quabetec.quabetec.PhoneHost.idle
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.MoshiHelper
import com.quabetec.quabetec.utils.SessionHelper
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets a fresh
     * bridge.
     */
    private val bridge = JsBridge()
    /**
     * The tests rely on the id 7 in this payload: it comes back as the session id and, as the
     * string "7", as the Purchases app user id.
     */
    private val login = """{"type":"login","id":7,"email":"a@b.example"}"""

    @Test
    fun showToastShowsTheMessage() {
        // The activity must exist before the call, even though its reference is not needed here.
        PhoneHost.regularActivity()
        bridge.showToast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginStoresTheSessionAndRestartsAtTheSplash() {
        val activity = PhoneHost.regularActivity()
        bridge.session(login)

        assertTrue(SessionHelper.isAuthorized(activity))
        assertEquals(7, Helper.getUserSession(activity)!!.id)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The flags are compared for equality, so the intent must carry exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(activity.isFinishing)
        // Serializing the stored session to JSON and parsing it back must give an equal value.
        assertEquals(Helper.getUserSession(activity), MoshiHelper.getUserSessionFromJson(MoshiHelper.getJsonFromUserSession(Helper.getUserSession(activity))))
    }

    @Test
    fun logoutRemovesTheSessionRestartsAndClearsCookies() {
        val activity = PhoneHost.regularActivity()
        // The login JSON is written straight under the "user-session" key, so the test starts
        // signed in without going through the login path.
        SessionHelper.getDataHelper(activity).setData("user-session", login)
        // A cookie is planted so that the logout's clearing can be observed.
        CookieManager.getInstance().setCookie("https://app.example", "device_saved=1")
        bridge.session("""{"type":"logout"}""")

        assertFalse(SessionHelper.isAuthorized(activity))
        // Logout restarts at RegularActivity, while login restarts at MainActivity.
        assertEquals(RegularActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(CookieManager.getInstance().getCookie("https://app.example"))
    }

    @Test
    fun unknownTypeAndMalformedJsonChangeNothing() {
        val activity = PhoneHost.regularActivity()
        // An unknown type, truncated JSON and a null payload must each be ignored: no session, no
        // started activity, no finishing, and no exception.
        bridge.session("""{"type":"refresh","id":7}""")
        bridge.session("""{"type":"login",""")
        SessionHelper.handle(activity, null)
        assertFalse(SessionHelper.isAuthorized(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun openCameraOpenModelAndOpenWebViewStartTheirScreens() {
        val activity = PhoneHost.regularActivity()
        // Text that is not JSON makes openWebView start nothing.
        bridge.openWebView("not json")
        assertNull(shadowOf(activity).nextStartedActivity)

        // openCamera accepts null and starts CameraActivity for a result with request code 1.
        bridge.openCamera(null)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(1, camera.requestCode)

        // openModel takes a plain URL, not JSON, and passes it on unchanged as the "url" extra.
        bridge.openModel("https://app.example/models/3")
        val model = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenWebActivity::class.java.name, model.component!!.className)
        assertEquals("https://app.example/models/3", model.getStringExtra("url"))

        // Unlike openModel, openWebView reads the URL from a JSON "url" field and hands it to an
        // ACTION_VIEW intent with NEW_TASK only.
        bridge.openWebView("""{"url":"https://docs.example/help"}""")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://docs.example/help", view.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.flags)
    }

    @Test
    fun shareCopiesTheMessage() {
        val activity = PhoneHost.regularActivity()
        // The "message" field ends up as the first item of the primary clip.
        bridge.share("""{"message":"Look at this"}""")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Look at this", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun revenueCatIsConfiguredWithTheSessionAndAPaymentEndsInAnError() {
        // Purchases keeps static state, so the instance in place before the test is noted. A
        // regular activity with no stored session must leave it untouched, which assertSame
        // checks.
        val before = if (Purchases.isConfigured) Purchases.sharedInstance else null
        PhoneHost.regularActivity()
        assertSame(before, if (Purchases.isConfigured) Purchases.sharedInstance else null)

        // After a session is stored, the next regular activity configures Purchases with the
        // session id as the app user id.
        SessionHelper.getDataHelper(PhoneHost.start()).setData("user-session", login)
        PhoneHost.regularActivity()
        assertEquals("7", Purchases.sharedInstance.appUserID)

        // The payment failure is only printed, with "error message:", so standard output is
        // captured with autoflush to make each print visible at once.
        val printed = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(printed, true))
        try {
            bridge.startPayment("""{"packageCode":"pro","packageTime":"monthly"}""")
            // The test polls for at most 20 000 ms, idling the main looper and sleeping 50 ms each
            // round, which is about 400 rounds, because the failure comes back asynchronously.
            val deadline = System.currentTimeMillis() + 20_000
            while (!printed.toString().contains("error message:") && System.currentTimeMillis() < deadline) {
                idle()
                Thread.sleep(50)
            }
        } finally {
            // Standard output is restored in finally, so later tests print normally even if this
            // one fails.
            System.setOut(out)
        }
        // The captured output is the failure message, so a failing run shows what was printed.
        assertTrue(printed.toString(), printed.toString().contains("error message:"))
    }
}
