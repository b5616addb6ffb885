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
     * A visit starts while the web view still shows the page being left; on the first visit (a
     * cold boot) it has no page yet.
     */
    internal fun visit(destination: TurboWebFragmentDelegate) {
        currentVisit = destination
        currentVisitFailed = false
        destination.visitStarted()
        webView.loadUrl(destination.destination.location)
    }

    private fun visitFailed(errorCode: Int) {
        currentVisitFailed = true
        currentVisit?.visitFailed(errorCode)
    }
}
