/*
 * Robolectric tests for Turbo navigation in RegularActivity's main session, covering push, replace
 * and back, the app bar's logo, back label, title and buttons, loading and error views, and HTTP
 * error handling. They also cover the modal, image viewer and bottom sheet routes, and the
 * upload-in-progress guard on back. The helpers idle the main looper after each navigation and
 * measure depth as the session nav host's back stack count, where the home page is depth 0. Page
 * events are simulated through the shadow web view and PhoneHost: finishPage, answerScript and
 * failPage.
 */
package com.quabetec.quabetec.features

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.Request
import com.quabetec.quabetec.PhoneHost
import com.quabetec.quabetec.PhoneHost.answerScript
import com.quabetec.quabetec.PhoneHost.finishPage
import com.quabetec.quabetec.PhoneHost.idle
import com.quabetec.quabetec.PhoneHost.webView
import com.quabetec.quabetec.R
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.CameraActivity
import com.quabetec.quabetec.features.imageviewer.ImageViewerFragment
import com.quabetec.quabetec.features.web.WebBottomSheetFragment
import com.quabetec.quabetec.features.web.WebFragment
import com.quabetec.quabetec.features.web.WebHomeFragment
import com.quabetec.quabetec.features.web.WebModalFragment
import dev.hotwire.turbo.visit.TurboVisitAction
import dev.hotwire.turbo.visit.TurboVisitOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * The exact script the tests expect whenever the page menu is toggled.
     */
    private val toggleMenu = "window.dispatchEvent(new CustomEvent('toggle'));"

    /**
     * Idling after navigate lets the fragment transaction and posted visit work finish before
     * assertions run.
     */
    private fun navigate(activity: RegularActivity, location: String, options: TurboVisitOptions = TurboVisitOptions()) {
        activity.delegate.navigate(location, options)
        idle()
    }

    private fun destination(activity: RegularActivity) = activity.delegate.currentNavDestination!!
    private fun depth(activity: RegularActivity) = activity.delegate.currentSessionNavHostFragment.childFragmentManager.backStackEntryCount

    /**
     * Builds a GET request for the given URL flagged as main frame, with no headers, gesture or
     * redirect, so failPage reports an error for the top-level page rather than for a subresource.
     */
    private fun mainFrameRequest(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun failPage(activity: RegularActivity, status: Int) {
        val webView = webView(activity)
        // The response has a null body; only the status code matters here. The URL comes from the
        // current web view, which must already have loaded one.
        val response = WebResourceResponse("text/html", "utf-8", status, "Error", emptyMap(), null)
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, mainFrameRequest(webView.url!!), response)
        idle()
    }

    @Test
    fun navigatePushesReplaceTakesTheEntrysPlaceAndBackPops() {
        val activity = PhoneHost.regularActivity()
        // A push from home gives depth 1 with a plain WebFragment. REPLACE keeps the depth at 1
        // but swaps the entry's location.
        navigate(activity, "https://app.example/projects")
        assertEquals(1, depth(activity))
        assertEquals(WebFragment::class.java, destination(activity).javaClass)

        navigate(activity, "https://app.example/orders", TurboVisitOptions(action = TurboVisitAction.REPLACE))
        assertEquals(1, depth(activity))
        assertEquals("https://app.example/orders", destination(activity).location)

        // Back from depth 1 returns to home at depth 0. The test expects home to reload the start
        // location and the single session web view to move into the home fragment's view.
        activity.onBackPressed()
        idle()
        assertEquals(0, depth(activity))
        assertTrue(destination(activity) is WebHomeFragment)
        assertEquals("https://app.example", shadowOf(webView(activity)).lastLoadedUrl)
        assertEquals((destination(activity) as Fragment).view, webView(activity).parent.parent)
    }

    @Test
    fun visitShowsLogoOrLabelledBackButtonLoadingViewAndTitle() {
        val activity = PhoneHost.regularActivity()
        val logo = activity.findViewById<AppCompatImageView>(R.id.app_bar_logo)
        val back = activity.findViewById<Button>(R.id.app_bar_back)
        val title = activity.findViewById<TextView>(R.id.app_bar_title)
        assertEquals(View.VISIBLE, logo.visibility)
        assertEquals(View.GONE, back.visibility)

        finishPage(activity)
        // Finishing the home page is expected to hide the page footer, and a deeper page shows it
        // once loaded.
        assertEquals("NativeEvaluateHandler.toggleFooter(false)", shadowOf(webView(activity)).lastEvaluatedJavascript)

        // The page being left is titled "https://app.example": 19 characters, cut to 9 plus "...".
        navigate(activity, "https://app.example/projects")
        assertEquals(View.GONE, logo.visibility)
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals("https://a...", back.text.toString())
        val page = (destination(activity) as Fragment).requireView()
        assertNotNull(page.findViewById<View>(R.id.view_loading))
        // The visit is expected to ask the page about its context menu; answering "true" makes the
        // app toggle the menu.
        assertTrue(shadowOf(webView(activity)).lastEvaluatedJavascript.contains("page-context-menu"))
        answerScript(activity, "true")
        assertEquals(toggleMenu, shadowOf(webView(activity)).lastEvaluatedJavascript)

        finishPage(activity)
        // Finishing the load removes the loading view and sets the app bar title to the page's
        // location.
        assertNull(page.findViewById<View>(R.id.view_loading))
        assertEquals("https://app.example/projects", title.text.toString())
        assertEquals("NativeEvaluateHandler.toggleFooter(true)", shadowOf(webView(activity)).lastEvaluatedJavascript)
    }

    @Test
    fun unauthorizedVisitReplacesTheEntryWithSignInOtherErrorsShowTheErrorView() {
        val activity = PhoneHost.regularActivity()
        navigate(activity, "https://app.example/projects")
        // A 401 replaces the entry rather than pushing, so depth stays at 1 while the location
        // becomes sign_in.
        failPage(activity, 401)
        assertEquals(1, depth(activity))
        assertEquals("https://app.example/sign_in", destination(activity).location)

        navigate(activity, "https://app.example/orders")
        // Any other status, 500 here, keeps the location and replaces the loading view with an
        // error view whose text includes the status.
        failPage(activity, 500)
        assertEquals("https://app.example/orders", destination(activity).location)
        val page = (destination(activity) as Fragment).requireView()
        assertNull(page.findViewById<View>(R.id.view_loading))
        assertTrue(textsIn(page).any { it.contains("500") })
    }

    @Test
    fun modalAndImageViewerShowACloseIconAndSheetOpensAsBottomSheet() {
        val activity = PhoneHost.regularActivity()
        navigate(activity, "https://app.example/projects/new")
        // A new-item route opens as a modal, and both the modal and the image viewer show the
        // platform close icon as their navigation icon.
        val modalIcon = destination(activity).toolbarForNavigation()!!.navigationIcon!!
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel, shadowOf(modalIcon).createdFromResId)

        navigate(activity, "https://app.example/images/a.png")
        val viewer = destination(activity) as ImageViewerFragment
        val imageIcon = viewer.toolbarForNavigation()!!.navigationIcon!!
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel, shadowOf(imageIcon).createdFromResId)
        val imageView = viewer.requireView().findViewById<ImageView>(R.id.image_view)
        // Glide stores its request in the image view's tag, so a non-null tag shows the image load
        // started.
        val request = imageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        assertNotNull(request)
        // The first toolbar child is taken as the navigation button; clicking it pops the viewer
        // back to the modal below.
        viewer.toolbarForNavigation()!!.getChildAt(0).performClick()
        idle()
        assertTrue(destination(activity) is WebModalFragment)

        // The sheet route must open as a showing bottom sheet dialog, with the session web view
        // moved into the sheet's view.
        navigate(activity, "https://app.example/packages/sheet")
        val sheet = destination(activity) as WebBottomSheetFragment
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals(sheet.requireView(), webView(activity).parent.parent)
    }

    @Test
    fun appBarButtonsGoBackToggleTheMenuAndOpenTheCamera() {
        val activity = PhoneHost.regularActivity()
        navigate(activity, "https://app.example/projects")
        // On an ordinary page, more options toggles the menu directly, and the app bar back button
        // pops to depth 0.
        activity.findViewById<View>(R.id.app_bar_more_options).performClick()
        assertEquals(toggleMenu, shadowOf(webView(activity)).lastEvaluatedJavascript)

        activity.findViewById<View>(R.id.app_bar_back).performClick()
        idle()
        assertEquals(0, depth(activity))

        navigate(activity, "https://app.example/profile/edit")
        // On the profile edit page, more options first asks the page about upload progress; the
        // answer "false" lets the menu toggle.
        activity.findViewById<View>(R.id.app_bar_more_options).performClick()
        assertEquals("NativeEvaluateHandler.checkUploadProgress()", shadowOf(webView(activity)).lastEvaluatedJavascript)
        answerScript(activity, "false")
        assertEquals(toggleMenu, shadowOf(webView(activity)).lastEvaluatedJavascript)

        activity.findViewById<View>(R.id.app_bar_camera).performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnTheUploadPageLeavesOnlyWhenNoUploadRuns() {
        val activity = PhoneHost.regularActivity()
        // A fresh activity is only created, never started, and back must finish it.
        val fresh = Robolectric.buildActivity(RegularActivity::class.java).create().get()
        fresh.onBackPressed()
        assertTrue(fresh.isFinishing)
        navigate(activity, "https://app.example/projects/3/edit")
        activity.onBackPressed()
        // On the upload page, back first asks the page about upload progress. The answer "true"
        // keeps depth at 1 and shows the in_progress dialog.
        assertEquals("NativeEvaluateHandler.checkUploadProgress()", shadowOf(webView(activity)).lastEvaluatedJavascript)
        answerScript(activity, "true")
        assertEquals(1, depth(activity))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.in_progress), dialog.findViewById<TextView>(R.id.message).text.toString())

        // After OK dismisses the dialog, back with the answer "false" pops to home.
        dialog.findViewById<View>(R.id.button_ok).performClick()
        activity.onBackPressed()
        answerScript(activity, "false")
        assertEquals(0, depth(activity))
        assertTrue(destination(activity) is WebHomeFragment)
    }

    /**
     * Collects texts depth-first from a view tree. Only TextViews contribute, other leaves give an
     * empty list, and the result feeds the error-status check.
     */
    private fun textsIn(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }
}
