/*
 * Handles the WebView's JavaScript alerts and confirms, console output and file inputs for a Turbo
 * session. Each handler acts on the activity that ActivityUtil reports as current. Alerts and
 * confirms become the app's own dialogs through DialogUtil, with default handling when that
 * activity lacks the needed type. A file input first requests media or storage permission through
 * the activity's rxPermissions. On grant it launches an image chooser, sometimes with a camera
 * option. The pending callback and camera file path are kept as fields on the activity.
 */
package com.quabetec.quabetec.services

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.tbruyelle.rxpermissions2.Permission
import com.quabetec.quabetec.BaseActivity
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.utils.ActivityUtil
import com.quabetec.quabetec.utils.CommonUtil
import com.quabetec.quabetec.utils.DialogUtil
import dev.hotwire.turbo.session.TurboSession
import dev.hotwire.turbo.views.TurboWebChromeClient
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class CustomChromeClient(session: TurboSession) : TurboWebChromeClient(session) {

    companion object {
        /**
         * The chooser is started with this code, which lets its result be told apart from others
         * the activity receives.
         */
        const val FILE_CHOOSER_REQUEST_CODE = 1
    }

    // To log alerts and showing dialog
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val currentActivity = ActivityUtil.getCurrent()

        // check if currentActivity is AppCompatActivity
        if (currentActivity !is AppCompatActivity){
            Log.d(Constants.DEBUG_GENERAL, "onJsAlert - Current activity is not an instance of AppCompatActivity")
            return super.onJsAlert(view, url, message, result)
        }

        // No callback is passed and the JsResult is confirmed right after the dialog is shown, so
        // the page's script resumes while the dialog is still on screen.
        DialogUtil.showStandardDialog(currentActivity, message)

        result.confirm()
        // Returning true tells the WebView the alert was handled, so it shows no dialog of its
        // own.
        return true
    }

    // To log console messages
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(Constants.DEBUG_CONSOLE, "${consoleMessage.message()} - ${consoleMessage.messageLevel().name}")
        // Returning true marks every console message as handled, so the WebView does not log it
        // itself.
        return true
    }

    // To show confirm dialog
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // Unlike onJsAlert, this requires a BaseActivity rather than any AppCompatActivity.
        val currentActivity = ActivityUtil.getCurrent()

        // check for BaseActivity
        if (currentActivity !is BaseActivity){
            Log.d(Constants.DEBUG_GENERAL, "onJsConfirm - Current activity is not an instance of BaseActivity")
            return super.onJsConfirm(view, url, message, result)
        }

        // The JsResult is answered only from a button tap: confirm makes the page's confirm()
        // return true and cancel makes it return false. Until then the page's script waits.
        DialogUtil.showConfirmDialog(
            currentActivity,
            message,
            onConfirm = { result.confirm() },
            onCancel = { result.cancel() }
        )

        return true
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        val currentActivity: BaseActivity? = ActivityUtil.getCurrent() as BaseActivity?
        val rxPermissions = currentActivity?.rxPermissions

        // we make a check here just to be safe
        if (currentActivity == null || rxPermissions == null) {
            // Returning false tells the WebView that no chooser was started, so filePathCallback
            // is dropped and never answered.
            return false
        }

        // API 33 and up asks for READ_MEDIA_IMAGES, API 29 to 32 for READ_EXTERNAL_STORAGE alone,
        // and anything below 29 for both read and write storage. requestEachCombined emits one
        // Permission that is granted only when all listed ones are.
        val permissionRequest: Observable<Permission> = when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.TIRAMISU..Int.MAX_VALUE -> {
                rxPermissions.requestEachCombined(Manifest.permission.READ_MEDIA_IMAGES)
            }
            in Build.VERSION_CODES.Q..Build.VERSION_CODES.S_V2 -> {
                rxPermissions.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            else -> {
                rxPermissions.requestEachCombined(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }

        // Every branch answers or hands off filePathCallback. Refusals answer null at once because
        // the WebView opens no new file chooser while an earlier callback is unanswered.
        permissionRequest.subscribe { permission ->
            when {
                permission.granted -> {
                    // permission is granted, proceed with getting the image
                    openFileChooserForImage(currentActivity, filePathCallback)
                }
                // Denied but still askable: the user only sees an explanation.
                permission.shouldShowRequestPermissionRationale -> {
                    filePathCallback.onReceiveValue(null)

                    DialogUtil.showStandardDialog(
                        currentActivity,
                        "You must grant permission to perform this event."
                    )
                }
                else -> {
                    // Denied with the rationale suppressed, so the system will not ask again; the
                    // dialog's OK opens the app settings screen, where the permission can be
                    // granted.
                    filePathCallback.onReceiveValue(null)

                    DialogUtil.showStandardDialog(
                        currentActivity,
                        "You must open settings and grant permission to perform this event."
                    ) {
                        CommonUtil.openApplicationSettings(currentActivity)
                    }
                }
            }
        }

        // True keeps the callback pending until one of the branches above answers it.
        return true
    }

    /**
     * Method to open file chooser for image in webview
     */
    private fun openFileChooserForImage(
        currentActivity: BaseActivity,
        filePathCallback: ValueCallback<Array<Uri>>
    ) {
        currentActivity.apply {
            // A callback left from an earlier chooser is answered with null before it is replaced,
            // so that file input is not left waiting.
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = filePathCallback

            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // A camera intent is kept only when some app can handle ACTION_IMAGE_CAPTURE and the
            // photo file could be created; otherwise takePictureIntent ends up null.
            if (takePictureIntent!!.resolveActivity(this.packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoUri)
                    onSelectFileCallback = false
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e("Failed!", "Image file creation failed", ex)
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // cameraPhotoUri keeps the photo's file: path, and EXTRA_OUTPUT makes the camera
                    // write the full image to that file through the app's FileProvider.
                    cameraPhotoUri = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
                    )
                } else {
                    takePictureIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            // Several images may be picked unless the profile-page check below turns this off.
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            contentSelectionIntent.type = "image/*"

            // Holds just the camera intent, or nothing when there is no camera option.
            val intentArray: Array<Intent?> =
                if (takePictureIntent != null) arrayOf(takePictureIntent) else arrayOfNulls(0)

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            // check if currentActivity is RegularActivity
            if (this is RegularActivity) {
                // get the current destination
                val currentDestination = this.delegate.currentNavDestination
                // check if location contains /profile/edit
                if (currentDestination?.location.toString().contains(Constants.PROFILE_URL)) {
                    // disable multiple file uploads
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)

                    // Only inside a RegularActivity on the profile page does the camera intent
                    // become an extra chooser entry; elsewhere just the picker is offered, even if
                    // a photo file was created. A null destination makes the location string
                    // "null", which fails the check.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                }
            }

            // The main entry is the GET_CONTENT request for openable images built above.
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose your file")
            // The picked URIs come back to the activity under FILE_CHOOSER_REQUEST_CODE, not to this
            // client.
            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The stamp uses the device's default locale and time zone at second precision.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        // createTempFile inserts its own generated characters between prefix and suffix and
        // creates the empty file, so two calls in one second get distinct names. A missing or
        // unwritable directory throws IOException, which openFileChooserForImage catches before
        // dropping the camera option.
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }
}
