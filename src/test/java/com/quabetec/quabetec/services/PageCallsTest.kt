/*
 * Robolectric tests of what a page sets off through the web view's CustomChromeClient and download
 * listener: alert and confirm dialogs, console logging, the file input with its permission prompt,
 * and saving data-URL downloads after a Dexter permission request. Page and Callback stand in for
 * the page's side and record what the client hands back. chooseFile opens a file chooser, and
 * answerPermission plays the user's answer to the last permission request, so a request must
 * already be pending when answerPermission runs. Most steps are followed by idle() so that work
 * queued on the main looper runs before the assertions.
 */
package com.quabetec.quabetec.services

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import com.quabetec.quabetec.FullScreenWebActivity
import com.quabetec.quabetec.PhoneHost
import com.quabetec.quabetec.PhoneHost.idle
import com.quabetec.quabetec.PhoneHost.webView
import com.quabetec.quabetec.R
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.utils.requestPermission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PageCallsTest {
    /**
     * Page acts as the receiver of a JsResult: answer stays null until the result is confirmed
     * (true) or cancelled (false).
     */
    private class Page : JsResult.ResultReceiver {
        var answer: Boolean? = null
        val result = JsResult(this)
        override fun onJsResultComplete(result: JsResult) { answer = result.result }
    }

    /**
     * Calls are counted so a test can tell "answered once with null" apart from "never answered".
     */
    private class Callback : ValueCallback<Array<Uri>> {
        var calls = 0
        var value: Array<Uri>? = null
        override fun onReceiveValue(value: Array<Uri>?) { calls++; this.value = value }
    }

    /**
     * The client is read back from the web view's shadow; the cast fails if a client other than
     * CustomChromeClient is installed.
     */
    private fun chromeClient(activity: RegularActivity) = shadowOf(webView(activity)).webChromeClient as CustomChromeClient

    /**
     * The app's dialogs use their own layout, so the message is read from R.id.message of the most
     * recent dialog.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString()

    private fun chooseFile(activity: RegularActivity): Callback {
        val callback = Callback()
        // FileChooserParams is abstract. This one asks for several images, with no capture and no
        // title.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Returning true means the client has taken over the callback and will answer it itself.
        assertTrue(chromeClient(activity).onShowFileChooser(webView(activity), callback, params))
        idle()
        return callback
    }

    /** The user's answer to the system's permission prompt. */
    private fun answerPermission(activity: Activity, grant: Boolean) {
        // Robolectric shows no system prompt, so the last recorded request is answered directly.
        val request = shadowOf(activity).lastRequestedPermission
        // Granting on the application as well makes later permission checks see the grant.
        if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one entry for each requested
        // permission.
        val result = IntArray(request.requestedPermissions.size) { if (grant) 0 else -1 }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result)
        idle()
    }

    @Test
    fun alertConfirmAndConsoleMessages() {
        val activity = PhoneHost.regularActivity()
        val alert = Page()
        assertTrue(chromeClient(activity).onJsAlert(webView(activity), "https://app.example", "Saved!", alert.result))
        assertEquals("Saved!", dialogText())
        // The alert's result is confirmed as soon as the dialog shows, before OK is tapped; OK
        // only closes the dialog.
        assertEquals(true, alert.answer)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val confirm = Page()
        assertTrue(chromeClient(activity).onJsConfirm(webView(activity), "https://app.example", "Delete?", confirm.result))
        assertEquals("Delete?", dialogText())
        // A confirm stays unanswered until one of its buttons is tapped.
        assertNull(confirm.answer)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_cancel).performClick()
        assertTrue(shadowOf(confirm.result).wasCancelled())
        val confirmed = Page()
        chromeClient(activity).onJsConfirm(webView(activity), "https://app.example", "Delete?", confirmed.result)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(true, confirmed.answer)

        // Console output is logged at debug level under the tag "debug_console" as "message -
        // LEVEL".
        chromeClient(activity).onConsoleMessage(ConsoleMessage("hello", "app.js", 1, ConsoleMessage.MessageLevel.LOG))
        assertTrue(ShadowLog.getLogsForTag("debug_console").any { it.msg == "hello - LOG" && it.type == Log.DEBUG })
    }

    @Test
    fun fileInputAsksForPermissionThenHandsThePickedFilesToThePage() {
        val activity = PhoneHost.regularActivity()
        val callback = chooseFile(activity)
        // The file input asks for exactly one permission, READ_MEDIA_IMAGES, before showing any
        // chooser.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        answerPermission(activity, true)

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        assertEquals(1, started.requestCode)
        val content = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", content.type)
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        val one = Uri.parse("content://media/1")
        // A single pick comes back as the result's data URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(one))
        assertArrayEquals(arrayOf(one), callback.value)

        val several = chooseFile(activity)
        val picked = ClipData.newRawUri("", one).apply { addItem(ClipData.Item(Uri.parse("content://media/2"))) }
        // Several picks come back as clip data, and the page receives them in the same order.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        assertArrayEquals(arrayOf(one, Uri.parse("content://media/2")), several.value)

        val none = chooseFile(activity)
        // A cancelled chooser still answers the callback, exactly once and with null.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, none.calls)
        assertNull(none.value)
    }

    @Test
    fun profileEditOffersOneFileAndTheCamera() {
        val activity = PhoneHost.regularActivity()
        // Navigating to the profile edit path changes the chooser to one file plus a camera
        // option.
        activity.delegate.navigate("https://app.example/profile/edit")
        idle()
        // The permission is granted beforehand, so chooseFile goes straight to the chooser.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val cameraApp = ComponentName("camera", "Camera")
        // A camera activity with a default-category ACTION_IMAGE_CAPTURE filter is registered, so
        // the capture intent resolves.
        shadowOf(activity.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(cameraApp, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        chooseFile(activity)
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // The default here is true, so a missing extra would also fail the check.
        assertFalse(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        @Suppress("DEPRECATION")
        val initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!
        val camera = initial.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes its photo to a content URI passed as EXTRA_OUTPUT.
        assertEquals("content", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
    }

    @Test
    fun refusedFileInputAnswersNullAndRefusedForGoodOffersSettings() {
        val activity = PhoneHost.regularActivity()
        // With a rationale still allowed, a refusal answers the page with null and asks again
        // through a plain message.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true)
        val refused = chooseFile(activity)
        answerPermission(activity, false)
        assertEquals(1, refused.calls)
        assertNull(refused.value)
        assertEquals("You must grant permission to perform this event.", dialogText())

        // With no rationale, the refusal is taken as final, and the dialog's OK opens the app's
        // details settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, false)
        val forGood = chooseFile(activity)
        answerPermission(activity, false)
        assertNull(forGood.value)
        assertEquals("You must open settings and grant permission to perform this event.", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    /**
     * A small image/png data URL, downloaded without any network.
     */
    private val png = "data:image/png;base64,iVBORw0KGgo="
    /**
     * listFiles returns null when the folder does not exist, which counts as no downloads.
     */
    private fun downloads() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()?.toList() ?: emptyList()

    @Test
    fun sessionDownloadSavesDataUrlsOnlyOncePermitted() {
        val activity = PhoneHost.regularActivity()
        val listener = shadowOf(webView(activity)).downloadListener
        // The download is started with an empty user agent and content disposition and a content
        // length of 1.
        listener.onDownloadStart(png, "", "", "image/png", 1)
        idle()

        // Dexter asks through its own activity.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().get()
        idle()
        answerPermission(dexter, true)
        val saved = downloads().single()
        assertTrue(saved.name.endsWith(".png"))
        assertArrayEquals(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10), saved.readBytes())
        // The toast confirms the save with the image_saved string.
        assertEquals(activity.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullScreenDownloadRefusedForGoodOffersTheSettingsOrCloses() {
        // PhoneHost is started first, and FullScreenWebActivity is then built directly with only a
        // "url" extra.
        PhoneHost.start()
        val intent = Intent().putExtra("url", "https://app.example/models/3")
        val activity = Robolectric.buildActivity(FullScreenWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<android.webkit.WebView>(R.id.webView)
        shadowOf(webView).downloadListener.onDownloadStart(png, "", "", "image/png", 1)
        idle()
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity.application).nextStartedActivity).setup().get()
        idle()
        answerPermission(dexter, false)
        idle()
        // Refused for good in full screen, the download shows the permission_settings message.
        assertEquals(activity.getString(R.string.permission_settings), dialogText())
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.button_cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // requestPermission is called directly to bring up the dialog again, this time to tap
        // confirm and reach the settings screen.
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // No file is saved when the permission is refused.
        assertTrue(downloads().isEmpty())
    }
}
