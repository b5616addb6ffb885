/*
 * Shows the page named by the "url" intent extra in a full-screen WebView and keeps the screen on
 * while it is visible. onCreate inflates the layout and configures the WebView (chrome client,
 * JavaScript, user agent, download listener) before loading the page. onResume hides the system
 * bars in sticky immersive mode and logs an analytics event named after the page. onPause clears
 * the same flags, so the bars come back whenever the activity leaves the foreground. Downloads are
 * saved only for data: URLs, after the storage-permission check passes.
 */
package com.quabetec.quabetec

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import androidx.appcompat.app.AppCompatActivity
import com.quabetec.quabetec.databinding.ActivityFullScreenBinding
import com.quabetec.quabetec.extensions.userAgent
import com.quabetec.quabetec.utils.ActivityUtil
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.ImageDownloader
import com.quabetec.quabetec.utils.checkPermissionAndDo

class FullScreenWebActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFullScreenBinding

    @SuppressLint("SetJavaScriptEnabled", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFullScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        configureWebView()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val url = intent.getStringExtra("url")

        // Callers must pass the "url" extra, or the !! throws. Loading comes after
        // configureWebView, so the first request already uses the custom user agent and
        // JavaScript.
        binding.webView.loadUrl(url!!)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        binding.webView.webChromeClient = WebChromeClient()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.userAgent(Helper.getUserAgentString()!!)

        // Only the URL argument is used; user agent, disposition, mimetype and length are ignored.
        binding.webView.setDownloadListener { url,
                                              userAgent,
                                              contentDisposition,
                                              mimetype,
                                              contentLength
            ->
            checkPermissionAndDo(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                {
                    // Only inline data: URLs are written to a file; any other download URL does
                    // nothing once permission is granted.
                    if (url.startsWith("data:")) {
                        ImageDownloader().createAndSaveFileFromBase64Url(this, url)
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        setFullscreen()
    }

    override fun onPause() {
        super.onPause()
        exitFullscreen()
    }

    fun onClickBackButton(view: View) {
        onBackPressed()
    }

    private fun setFullscreen() {
        val decorView = window.decorView
        // The flags are ORed into the current visibility, so bits that are already set stay.
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again.
        var uiOptions = decorView.systemUiVisibility
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_LOW_PROFILE
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions

        // This runs on every resume, so returning to the activity logs the event again;
        // ActivityUtil.getCurrent() must be non-null here.
        Helper.analyticsTagEvent(ActivityUtil.getCurrent()!!, handleTitle())
    }

    private fun exitFullscreen() {
        val decorView = window.decorView
        // Each flag set by setFullscreen is ANDed with its inverse, which clears those five bits
        // and leaves every other bit as it was.
        var uiOptions = decorView.systemUiVisibility
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_LOW_PROFILE.inv()
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv()
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_IMMERSIVE.inv()
        uiOptions = uiOptions and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
        decorView.systemUiVisibility = uiOptions
    }

    private fun handleTitle(): String {
        val url = intent.getStringExtra("url").toString()

        return url.split("?")[0].split("/").last()
    }
}
