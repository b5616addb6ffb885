// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.views

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import dev.hotwire.turbo.session.TurboSession

/**
 * The session's single web view, moved into whichever destination shows a page.
 */
@SuppressLint("SetJavaScriptEnabled")
class TurboWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}

open class TurboWebChromeClient(val session: TurboSession) : WebChromeClient()
