package com.quabetec.quabetec

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.extensions.getPathWithoutQueryParamsAndAnchor
import com.quabetec.quabetec.services.CustomChromeClient
import com.quabetec.quabetec.utils.CommonUtil
import com.quabetec.quabetec.utils.DialogUtil
import com.quabetec.quabetec.utils.Helper

open class BaseActivity : GeneralActivity() {
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    protected var location: String? = null
    var onSelectFileCallback: Boolean = true
    var cameraPhotoUri: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtil.enableChromeInspect()
    }

    override fun onRestart() {
        super.onRestart()
        CommonUtil.flushCookies()
    }

    private fun shouldReplace(action: String, location: String): Boolean {
        // A location with the same path as the current one (ignoring query and anchor) is also replaced
        val oldLocation = this.location
        // Example: going from "/orders/5?page=2" to "/orders/5#notes" gives equal paths, so it
        // replaces even when the action is not "replace". With no previous location, only
        // "replace" does.
        val replaceOnHashChange = if (oldLocation == null) false else location.getPathWithoutQueryParamsAndAnchor(Constants.BASE_URL) == oldLocation.getPathWithoutQueryParamsAndAnchor(Constants.BASE_URL)
        return (action == "replace") || replaceOnHashChange
    }

    // Codes -2 and 0 are reported as a missing internet connection
    protected open fun handleError(code: Int) {
        if (code == -2 || code == 0) {
            DialogUtil.showStandardDialog(this, getString(R.string.no_internet_connection)) {}
        } else {
            DialogUtil.showStandardDialog(this, getString(R.string.oops))
        }
    }

    protected open fun getRoot(): View? {
        return null
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        val results: Array<Uri>?

        // Check that the response is a good one.
        if (resultCode != Activity.RESULT_OK || requestCode != CustomChromeClient.FILE_CHOOSER_REQUEST_CODE) {
            results = null
        } else if (fileChooserCallback == null) {
            // Nobody is waiting for the chosen files
            return
        } else if (intent == null) {
            // With no result intent, fall back to the URI string in cameraPhotoUri, if one is set.
            val dataString = cameraPhotoUri
            results = if (dataString != null) {
                arrayOf(Uri.parse(dataString))
            } else {
                null
            }
        } else {
            var clipData: ClipData? = null
            try {
                clipData = intent.clipData
            } catch (e: Exception) {
                Helper.log("onActivityResult#file chooser intent clip data exception: ", e)
            }
            // Several picked files arrive as clip data, one URI per item; a single pick arrives as
            // the data string.
            if (intent.clipData != null) { // checking if multiple files selected or not
//                Get the number of files selected
                val numSelectedFiles = clipData!!.itemCount
                results = Array<Uri>(numSelectedFiles) { i -> clipData!!.getItemAt(i).uri }
            } else {
                val dataString = intent.dataString
                results = dataString?.let { arrayOf(Uri.parse(it)) }

            }
        }

        // The callback is answered once and then dropped, so a later result cannot reach it; null
        // means no file was chosen.
        fileChooserCallback?.onReceiveValue(results)
        fileChooserCallback = null

    }

}
