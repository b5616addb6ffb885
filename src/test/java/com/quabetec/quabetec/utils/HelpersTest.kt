/*
 * Robolectric tests of the utility layer: the shared Retrofit client attaching web view cookies,
 * tried against a MockWebServer, and the string extensions that cut paths. They also cover
 * SliderAdapter's pages, the DialogUtil dialogs and the intents that ActivityUtil and CommonUtil
 * start. Each test stands alone, needing only PhoneHost to start the app or bring up a regular
 * activity; dialog button taps are followed by idle() so their handlers run before the checks.
 */
package com.quabetec.quabetec.utils

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.quabetec.quabetec.PhoneHost
import com.quabetec.quabetec.R
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.adapters.SliderAdapter
import com.quabetec.quabetec.extensions.getPathWithoutAnchor
import com.quabetec.quabetec.extensions.getPathWithoutQueryParams
import com.quabetec.quabetec.extensions.getPathWithoutQueryParamsAndAnchor
import com.quabetec.quabetec.extensions.isForeignSite
import com.quabetec.quabetec.services.ApiService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun apiCallsCarryTheWebViewsCookies() {
        PhoneHost.start()
        // The cookie is set for a host other than the mock server's, yet the request below is
        // expected to carry it.
        CookieManager.getInstance().setCookie("https://quabetec.example", "session=abc")
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            // newBuilder keeps the shared client and its setup and only points the base URL at the
            // mock server.
            val api = RetrofitUtil.instance.newBuilder().baseUrl(server.url("/")).build().create(ApiService::class.java)
            // The call runs synchronously against the single queued response, an empty 200.
            assertEquals(200, api.getRoot().execute().code())
            assertEquals("session=abc", server.takeRequest().getHeader("Cookie"))
        }
        // The MIME type is worked out from the URL's file extension.
        assertEquals("image/png", RetrofitUtil.getMimeType("https://app.example/photo.png"))
    }

    @Test
    fun pathHelpersCutTheBaseQueryAndAnchor() {
        val base = "https://app.example"
        assertEquals("/a", "$base/a?x=1#y".getPathWithoutQueryParamsAndAnchor(base))
        assertEquals("/a", "$base/a?x=1".getPathWithoutQueryParams(base))
        // Only the anchor is cut here, so the query "?x=1" stays.
        assertEquals("/a?x=1", "$base/a?x=1#y".getPathWithoutAnchor(base))
        assertFalse("$base/a".isForeignSite(base))
        assertTrue("https://other.example/a".isForeignSite(base))
    }

    @Test
    fun sliderPagesShowTheBitmapsAndATapDismisses() {
        val activity = PhoneHost.regularActivity()
        // The two bitmaps differ in size only to tell them apart; assertSame checks for the very
        // same instance.
        val bitmaps = listOf(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888))
        val dialog = Dialog(activity).apply { show() }
        val adapter = SliderAdapter(activity, bitmaps, dialog)
        val container = FrameLayout(activity)
        assertEquals(2, adapter.count)
        // Page 1 is built for the second bitmap as an ImageView.
        val page = adapter.instantiateItem(container, 1) as ImageView
        assertSame(bitmaps[1], (page.drawable as BitmapDrawable).bitmap)
        assertTrue(adapter.isViewFromObject(page, page))
        // Tapping a page dismisses the dialog the adapter was given.
        page.performClick()
        assertFalse(dialog.isShowing)
        adapter.destroyItem(container, 1, page)
        // destroyItem takes the page out of the container again.
        assertEquals(0, container.childCount)
    }

    @Test
    fun materialAlertAndInfoDialogs() {
        val activity = PhoneHost.regularActivity()
        var tapped = false
        // Besides the given button text, the alert adds a neutral "Close" button.
        DialogUtil.openMaterialAlertDialog(activity, "Upgrade", "Get more credit", "Buy") { _, _ -> tapped = true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Get more credit", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Close", alert.getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        PhoneHost.idle()
        assertTrue(tapped)

        DialogUtil.openMaterialInfoDialog(activity, "How", "Like this")
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        val okay = info.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.okay), okay.text.toString())
        // The okay button uses the light_blue_900 color.
        assertEquals(ContextCompat.getColor(activity, R.color.light_blue_900), okay.currentTextColor)
        okay.performClick()
        PhoneHost.idle()
        assertFalse(info.isShowing)
    }

    @Test
    fun activityAndCommonUtilIntents() {
        val activity = PhoneHost.regularActivity()
        ActivityUtil.openActivityWithClearHistory(activity, RegularActivity::class.java, "https://app.example/a")
        val clearTop = shadowOf(activity).nextStartedActivity
        assertEquals("https://app.example/a", clearTop.getStringExtra("intentUrl"))
        // The URL travels as the "intentUrl" extra, and the only flag set is CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, clearTop.flags)

        CommonUtil.openApplicationSettings(activity)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen opens for this app's package URI.
        assertEquals("package:com.quabetec.quabetec", settings.dataString)
        CommonUtil.openWithCustomTabIntent(activity, "https://docs.example")
        // The custom tab intent carries the URL as its data.
        assertEquals("https://docs.example", shadowOf(activity).nextStartedActivity.dataString)
    }
}
