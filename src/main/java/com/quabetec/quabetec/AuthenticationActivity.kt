/*
 * Opened with a data URI that carries an enc_oauth_bundle query parameter, this activity hosts a
 * Turbo session web view in its layout. It sends the bundle to the page by calling
 * NativeEvaluateHandler.oauthLogin through JavaScript. The delegate must exist before the web view
 * client is swapped, because the session and its web view are reached through it. The screen is
 * kept on for as long as the activity's window is shown.
 */
package com.quabetec.quabetec

import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewCompat
import com.quabetec.quabetec.databinding.ActivityAuthenticationBinding
import dev.hotwire.turbo.activities.TurboActivity
import dev.hotwire.turbo.delegates.TurboActivityDelegate
import org.json.JSONObject

class AuthenticationActivity : BaseActivity(), TurboActivity {
    override lateinit var delegate: TurboActivityDelegate
    private lateinit var binding: ActivityAuthenticationBinding
    private var enc_oauth_bundle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthenticationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This must run before the client swap below, which reads the session from the delegate's
        // current nav host fragment.
        delegate = TurboActivityDelegate(this, R.id.turbolinks_view_authentication)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The launching intent must carry a data URI; otherwise the !! throws here.
        enc_oauth_bundle = intent.data!!.getQueryParameter("enc_oauth_bundle").toString()

        // Log in through the page's native evaluate handler once the page has loaded
        val jsCmd = "NativeEvaluateHandler.oauthLogin(" + JSONObject.quote(enc_oauth_bundle) + ")"

        // Wraps the session web view's own client, which still handles every page visit, so the
        // login call runs after every finished page load, not only the first. JSONObject.quote
        // turns the bundle into an escaped string literal.
        val sessionClient = WebViewCompat.getWebViewClient(delegate.currentSessionNavHostFragment.session.webView)
        // Every callback other than onPageFinished only forwards to the session's original client,
        // so navigation and error handling stay as before.
        delegate.currentSessionNavHostFragment.session.webView.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = sessionClient.shouldOverrideUrlLoading(view, request)
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = sessionClient.onPageStarted(view, url, favicon)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) = sessionClient.onReceivedError(view, request, error)
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) = sessionClient.onReceivedHttpError(view, request, errorResponse)
            override fun onPageFinished(view: WebView?, url: String?) {
                sessionClient.onPageFinished(view, url)
                // This runs after the original client has handled the finished load. The null
                // callback drops any result the script returns.
                delegate.currentSessionNavHostFragment.session.webView.evaluateJavascript(jsCmd, null)
            }
        }
    }
}
