// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.session

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import dev.hotwire.turbo.fragments.TurboWebFragmentDelegate
import dev.hotwire.turbo.views.TurboWebView

/**
 * One web view shared by a nav host's destinations. A visit loads its location into the web view;
 * the web view's page callbacks end it as completed or failed.
 */
class TurboSession(val sessionName: String, val webView: TurboWebView) {
    private var currentVisit: TurboWebFragmentDelegate? = null
    private var currentVisitFailed = false

    init {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                currentVisitFailed = false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (!currentVisitFailed) currentVisit?.visitCompleted()
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                if (request.isForMainFrame) visitFailed(errorResponse.statusCode)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) visitFailed(error.errorCode)
            }
        }
    }

    /**
     * The web view's first load (a cold boot) starts the visit once the page is requested, so
     * there is a page to read; later visits start while the web view still shows the page being
     * left.
     */
    internal fun visit(destination: TurboWebFragmentDelegate) {
        currentVisit = destination
        currentVisitFailed = false
        val location = destination.destination.location
        if (webView.url == null) {
            webView.loadUrl(location)
            destination.visitStarted()
        } else {
            destination.visitStarted()
            webView.loadUrl(location)
        }
    }

    private fun visitFailed(errorCode: Int) {
        currentVisitFailed = true
        currentVisit?.visitFailed(errorCode)
    }
}
