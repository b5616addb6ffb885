/*
 * Runs a full-screen camera screen. It binds the camera only after Dexter reports every needed
 * permission as granted, then takes pictures on a CameraTimer cycle while auto-capture runs. Each
 * finished picture is written to the media store and updates a photo count and a credit estimate.
 * The capture button flips between running and paused. CameraTimer calls back into this activity
 * to redraw the button and to trigger capturePhoto. The shutter callback clears the timer and the
 * taken-picture callback restarts it, so the next countdown starts only after the previous picture
 * has arrived.
 */
package com.quabetec.quabetec

import android.Manifest
import android.animation.Animator
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.size.Size
import com.quabetec.quabetec.databinding.ActivityCameraBinding
import com.quabetec.quabetec.utils.ActivityUtil
import com.quabetec.quabetec.utils.CameraTimer
import com.quabetec.quabetec.utils.DialogUtil
import com.quabetec.quabetec.utils.Helper

class CameraActivity : AppCompatActivity() {

    private var _activityCameraBinding: ActivityCameraBinding? = null
    /**
     * Throws if read before onCreate assigns the binding, so view access must come after
     * inflation.
     */
    private val binding get() = _activityCameraBinding!!

    val PERMISSION_ALL = 1
    /**
     * From Android 10 (Q) only the camera permission is requested; older versions also ask for
     * external storage writes.
     */
    val PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(Manifest.permission.CAMERA)
    } else {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    private var picture: PictureResult? = null
    private var slideDialog: Dialog? = null

    private var imageCounter = 0
    /**
     * Method references bind this instance: one callback receives the countdown text, one plays
     * the captured animation, and the third fires the capture.
     */
    val cameraTimer = CameraTimer(
        this::autoCaptureStartButton, this::autoCapturedPhotoButton, this::capturePhoto
    )

    /**
     * Converts a pixel count to megapixels; CREDIT_RATE then scales the megapixels of each photo
     * into credits.
     */
    private val MPX_RATE = 0.000001
    private val CREDIT_RATE = 0.025

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _activityCameraBinding = ActivityCameraBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        Helper.changeStatusBarColor(this, R.color.black)

        window.decorView.apply { systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        binding.camera.addCameraListener(object : CameraListener() {
            override fun onPictureShutter() {
                // Stops the countdown while the picture is being processed.
                cameraTimer.clearTimer()
            }

            override fun onPictureTaken(result: PictureResult) {
                picture = result

                saveImageToGallery(result)

                // The loop continues only while not paused, so pausing during a capture ends
                // auto-capture after that picture.
                if (!cameraTimer.autoCaptureIsPaused) {
                    cameraTimer.startTimer()
                }
            }
        })

        // The camera is not started here directly; startCamera runs only from a fully granted
        // permission report.
        startCameraWithPermissionLifecycle()

    }

    override fun onRestart() {
        super.onRestart()

        // Re-checks permissions when returning to the activity, for example from the app settings
        // screen.
        startCameraWithPermissionLifecycle()
    }

    override fun onPause() {
        super.onPause()
        binding.camera.close()
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.camera.destroy()

        // The picture is dropped only when the activity is really going away, not on a
        // configuration change.
        if (!isChangingConfigurations) {
            picture = null
        }

    }

    override fun onResume() {
        super.onResume()
        binding.camera.open()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The check runs again whatever the result, so the dialog flow repeats until every
        // permission is granted.
        startCameraWithPermissionLifecycle()
    }

    private fun startCameraWithPermissionLifecycle() {
        Dexter.withContext(this).withPermissions(PERMISSIONS.toList())
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        startCamera()
                    } else if (report.isAnyPermissionPermanentlyDenied) {
                        // The system prompt no longer appears after a permanent denial, so the
                        // dialog sends the user to app settings.
                        requestPermission(true)
                    } else {
                        requestPermission(false)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>, token: PermissionToken
                ) {
                    requestPermission(false)
                    // Dexter's request is continued after the custom dialog, so the system prompt
                    // can still appear.
                    token.continuePermissionRequest()
                }
            }).check()
    }

    private fun requestPermission(isAnyPermissionPermanentlyDenied: Boolean) {
        Helper.showConfirmDialog(this, getString(R.string.permission_settings), {
            if (isAnyPermissionPermanentlyDenied) {
                ActivityUtil.openApplicationSettings(this)
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
            }
        }, { requestPermission(isAnyPermissionPermanentlyDenied) }

        )
    }

    private fun startCamera() {
        binding.camera.setFacing(Facing.BACK)
        // CameraView then follows this activity's lifecycle to open and close itself.
        binding.camera.setLifecycleOwner(this)
    }

    internal fun capturePhoto() {
        binding.camera.takePicture()
    }


    private fun saveImageToGallery(result: PictureResult) {
        // The bitmap is decoded asynchronously. The counter and labels change inside the callback,
        // so they count only decoded pictures.
        result.toBitmap(result.size.width, result.size.height) {

            imageCounter += 1

            changeBottomSmallInfo(result.size)

            MediaStore.Images.Media.insertImage(
                contentResolver, it, "IMG_" + System.currentTimeMillis(), null
            )

        }
    }

    private fun autoCaptureStart() {
        galleryOrNextButtonAnimationStop()

        cameraTimer.autoCaptureIsPaused = false
        // Shows a starting label before the timer's first callback replaces it.
        autoCaptureStartButton("⚪️")
        cameraTimer.startTimer()
    }

    private fun autoCapturePause() {
        galleryOrNextButtonAnimationStart()

        cameraTimer.autoCaptureIsPaused = true
        autoCapturePausedButton()
        cameraTimer.clearTimer()
    }

    internal fun autoCaptureStartButton(text: String) {
        // Posted to the UI thread because CameraTimer may call this off the main thread.
        runOnUiThread {
            binding.buttonCapture.backgroundTintList = getColorStateList(android.R.color.holo_red_dark)

            binding.buttonCapture.setImageResource(android.R.color.transparent)
            binding.countdownLabel.visibility = View.VISIBLE
            binding.countdownLabel.text = text
        }
    }

    private fun autoCapturePausedButton() {
        runOnUiThread {
            binding.buttonCapture.backgroundTintList = getColorStateList(R.color.white)

            binding.countdownLabel.visibility = View.INVISIBLE
            binding.buttonCapture.setImageResource(android.R.drawable.ic_media_pause)
        }
    }

    internal fun autoCapturedPhotoButton() {
        runOnUiThread {
            binding.buttonCapture.backgroundTintList = getColorStateList(android.R.color.holo_red_dark)

            binding.buttonCapture.setImageResource(android.R.color.transparent)
            binding.countdownLabel.visibility = View.VISIBLE
            // Fades the label out over 250 ms and sets its text when the fade starts. When the
            // fade ends, the listener is removed and a 250 ms fade-in follows, so the fade-in does
            // not set the text again.
            binding.countdownLabel.animate().setDuration(250).setListener(object :
                Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    binding.countdownLabel.text = "⚪️"
                }

                override fun onAnimationEnd(animation: Animator) {
                    binding.countdownLabel.animate().setListener(null).setDuration(250)
                        .alpha(1f)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            }).alpha(0f)
        }
    }

    private fun changeBottomSmallInfo(size: Size) {
        runOnUiThread {
            binding.photoCountLabel.text = "$imageCounter ${getString(R.string.photo)}"
            binding.creditLabel.text =
                " / ${calculateCredit(size)} ${getString(R.string.credit)}"
        }
    }

    private fun calculateCredit(size: Size): Int {
        // Example: a 4000×3000 picture gives 12.0 megapixels, which rounds to 12 credits per
        // photo. Ten photos give 10×12×0.025 = 3.0, shown as 3. Pictures under 1 megapixel count
        // as 1, so ten photos give 0.25, shown as 0. The size of the latest picture is applied to
        // every counted photo, and Math.rint rounds halves to even, so 2.5 becomes 2.
        if (imageCounter == 0) return 0

        val photoMpx = size.height * size.width * MPX_RATE
        val creditPerPhoto = if (photoMpx > 1) Math.rint(photoMpx) else 1.0

        return Math.rint(imageCounter * creditPerPhoto * CREDIT_RATE).toInt()
    }


    private fun galleryOrNextButtonAnimationStart() {
        // The gallery button pulses only after at least one photo has been taken.
        if (imageCounter <= 0) return

        val animation = AnimationUtils.loadAnimation(this, R.anim.pulse)
        binding.pickFromGallery.startAnimation(animation)
    }

    private fun galleryOrNextButtonAnimationStop() {
        binding.pickFromGallery.clearAnimation()
    }

    fun onClickOpenInfoDialog(view: View) {
        DialogUtil.openMaterialInfoDialog(
            this, getString(R.string.how_works),
            getString(R.string.how_works_description)
        )
    }

    fun onClickPickFromGallery(view: View) {
        val intent = Intent()

        // The calling screen receives RESULT_OK with this flag and decides what to do with the
        // gallery.
        intent.putExtra("triggerGallery", true)

        setResult(RESULT_OK, intent)
        finish()
    }

    fun onClickGoBack(view: View) {
        onBackPressed()
    }

    fun onClickTakePhoto(view: View) {
        // The flag flips first, and the chosen branch then sets it again to the same value before
        // changing the timer.
        cameraTimer.autoCaptureIsPaused = !cameraTimer.autoCaptureIsPaused

        if (cameraTimer.autoCaptureIsPaused) {
            autoCapturePause()
        } else {
            autoCaptureStart()
        }
    }

}
