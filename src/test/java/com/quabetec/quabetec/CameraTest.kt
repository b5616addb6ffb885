/*
 * Robolectric tests for the camera screen, its timer, and the two ways into and out of it. The
 * camera screen is checked for photo and credit counting and for handing the gallery back.
 * RegularActivity is checked for acting on the gallery result, and a dynamic link is checked for
 * opening the camera. The tests run on the main looper, so each one idles it, directly or through
 * waitFor, before asserting on work the app posts back. PhoneHost.start prepares Firebase,
 * permissions and storage before any activity is built.
 */
package com.quabetec.quabetec

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.deliverPicture
import com.quabetec.quabetec.PhoneHost.idle
import com.quabetec.quabetec.utils.CameraTimer
import com.quabetec.quabetec.utils.SessionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Encodes a 4x3 ARGB bitmap as JPEG at quality 90; deliverPicture reports 4000x3000 regardless
     * of these real bytes.
     */
    private fun jpeg() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 seconds, idling the main looper every 20 ms, about 500 rounds at
        // most. On timeout it returns quietly, so the assertion that follows reports the failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun grantedCameraCountsPicturesAndCreditsAndHandsBackTheGallery() {
        val app = PhoneHost.start()
        // Camera permission is granted before setup so the activity starts with a usable camera
        // rather than a denied one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        idle()
        val camera = activity.findViewById<CameraView>(R.id.camera)
        assertEquals(Facing.BACK, camera.facing)

        val capture = activity.findViewById<View>(R.id.buttonCapture)
        // The first click starts auto-capture, which the test expects to show the countdown label.
        capture.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.countdownLabel).visibility)
        val count = activity.findViewById<TextView>(R.id.photoCountLabel)
        val credit = activity.findViewById<TextView>(R.id.creditLabel)
        // One delivered picture is expected to yield "1 photo" and zero credit. A second one is
        // expected to yield one credit. Each picture should make one insert into the external
        // images table, so two inserts are counted.
        camera.deliverPicture(4000, 3000, jpeg())
        waitFor { count.text.isNotEmpty() }
        assertEquals("1 photo", count.text.toString())
        assertEquals(" / 0 credit", credit.text.toString())
        camera.deliverPicture(4000, 3000, jpeg())
        waitFor { count.text.startsWith("2") }
        assertEquals(" / 1 credit", credit.text.toString())
        assertEquals(2, shadowOf(app.contentResolver).insertStatements.count { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })

        // A second click is expected to stop auto-capture, hide the countdown and animate the
        // gallery button.
        capture.performClick()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.countdownLabel).visibility)
        assertNotNull(activity.findViewById<View>(R.id.pickFromGallery).animation)

        activity.findViewById<View>(R.id.info).performClick()
        // After the info button, the gallery button finishes with RESULT_OK and a true
        // triggerGallery extra, the result RegularActivity reads in the gallery test below.
        activity.findViewById<View>(R.id.pickFromGallery).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("triggerGallery", false))
    }

    @Test
    fun timerTakesAPictureOneAndAHalfSecondsAfterStarting() {
        val taken = CountDownLatch(1)
        val started = System.currentTimeMillis()
        // The third callback is the one this test treats as the capture. Auto-capture is unpaused
        // before startTimer, then paused and cleared once the latch opens within 5 seconds. The
        // elapsed time must be at least 1500 ms.
        val timer = CameraTimer({}, {}, { taken.countDown() })
        timer.autoCaptureIsPaused = false
        timer.startTimer()
        assertTrue(taken.await(5, TimeUnit.SECONDS))
        timer.autoCaptureIsPaused = true
        timer.clearTimer()
        assertTrue(System.currentTimeMillis() - started >= 1500)
    }

    @Test
    fun galleryResultOpensTheGalleryOnTheUploadPageOrSignIn() {
        val activity = PhoneHost.regularActivity()
        val result = Intent().putExtra("triggerGallery", true)
        // With no stored session, the gallery result is expected to lead to the sign_in page
        // instead of opening the gallery.
        activity.onActivityResult(1, Activity.RESULT_OK, result)
        idle()
        assertTrue(activity.delegate.currentNavDestination!!.location.endsWith("/sign_in"))

        // Once a login session is stored under "user-session" and the upload edit page is current,
        // the same result is expected to evaluate openGallery in the page.
        SessionHelper.getDataHelper(activity).setData("user-session", """{"type":"login","id":7}""")
        activity.delegate.navigate("https://app.example/projects/3/edit")
        idle()
        activity.onActivityResult(1, Activity.RESULT_OK, result)
        assertEquals("NativeEvaluateHandler.openGallery()", shadowOf(PhoneHost.webView(activity)).lastEvaluatedJavascript)
    }

    @Test
    fun dynamicLinkOpensTheCamera() {
        // The link data is serialized into the intent extra key that the Firebase dynamic links
        // library reads, and RegularActivity is expected to start CameraActivity from it.
        val link = DynamicLinkData(null, "https://app.example/projects", 0, 0, null, null)
        val intent = Intent().also { SafeParcelableSerializer.serializeToIntentExtra(link, it, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA") }
        val activity = PhoneHost.regularActivity(intent)
        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
