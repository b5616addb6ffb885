/*
 * Exposes methods to JavaScript in a WebView, each marked @JavascriptInterface and reached through
 * the one shared instance in the companion. Every method first looks up the current activity and
 * returns quietly when there is none, and most act only when it is a RegularActivity. Methods that
 * take jsonData parse it and read string fields, and they drop any parse, missing-key or cast
 * failure so no exception reaches the page.
 */
package com.quabetec.quabetec.services

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.quabetec.quabetec.CameraActivity
import com.quabetec.quabetec.FullScreenWebActivity
import com.quabetec.quabetec.RegularActivity
import com.quabetec.quabetec.utils.ActivityUtil
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.PaymentHelper
import com.quabetec.quabetec.utils.SessionHelper

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

class JsBridge {

    @JavascriptInterface
    fun showToast(message:String) {
        Helper.log("DEBUG", "JsBridge#showToast message:$message")

        // Uses ActivityUtil's current activity, while the other methods use
        // Helper.getCurrentActivity.
        val context = ActivityUtil.getCurrent() ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun session(jsonData: String) {
        Helper.log("DEBUG", "JsBridge#session jsonData:$jsonData")

        val context = Helper.getCurrentActivity() ?: return
        SessionHelper.handle(context, jsonData)
    }

    @JavascriptInterface
    fun openCamera(jsonData: String?) {
        Helper.log("JsBridge#openCamera jsonData:$jsonData")

        val context = Helper.getCurrentActivity() ?: return
        if (context is RegularActivity) {
            // Request code 1 identifies the camera result when it comes back to this
            // RegularActivity.
            context.startActivityForResult(Intent(context, CameraActivity::class.java), 1)
        }
    }

    @JavascriptInterface
    fun openModel(modelUrl: String) {
        val context = Helper.getCurrentActivity() ?: return
        if (context is RegularActivity) {
            val intent = Intent(context, FullScreenWebActivity::class.java)
            // modelUrl is passed on unchecked under the "url" extra key.
            intent.putExtra("url", modelUrl)
            context.startActivity(intent)
        }
    }
    @JavascriptInterface
    fun openWebView(jsonData: String) {
        Helper.log("JsBridge#openWebView jsonData:$jsonData")
        val context = Helper.getCurrentActivity() ?: return
        if (context is RegularActivity) {
            try {
                val json = JSONObject(jsonData)
                // A missing "url" key or a non-string value throws here and is dropped by the
                // empty catch, so nothing opens.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(json["url"] as String))
                // Hands the address to whatever app handles ACTION_VIEW, started as a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun share(jsonData: String) {
        Helper.log("JsBridge#share jsonData:$jsonData")
        val context = Helper.getCurrentActivity() ?: return
        if (context is RegularActivity) {
            try {
                val json = JSONObject(jsonData)
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the "message" field to the clipboard rather than opening a share sheet,
                // under a fixed clip label.
                val clip = ClipData.newPlainText("label", json["message"] as String)
                clipboard.setPrimaryClip(clip)
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun startPayment(jsonData: String) {
        Helper.log("JsBridge#startPayment jsonData:$jsonData")
        val context = Helper.getCurrentActivity() ?: return
        if (context is RegularActivity) {
            try {
                val json = JSONObject(jsonData)
                // Both fields must be strings: a number such as packageTime 30 fails the cast, and
                // the payment never starts. The declared JSONException cannot escape, because the
                // catch takes every exception.
                PaymentHelper.startPayment(json["packageCode"] as String, json["packageTime"] as String)
            } catch (e: Exception) {
            }
        }
    }
    companion object {
        /**
         * Makes the getter static for Java, so callers reach the shared bridge with
         * JsBridge.getInstance().
         */
        @get:JvmStatic
        val instance = JsBridge()
    }
}
