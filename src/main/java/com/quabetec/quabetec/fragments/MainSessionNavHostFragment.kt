/*
 * Hosts the Turbo navigation session named "main", which starts at Constants.BASE_URL and
 * registers no activity destinations. Visits are routed to the listed fragment destinations using
 * the path configuration bundled in the app's assets. Once the session exists, its WebView gets a
 * replaced user agent and a JsBridge under Constants.JS_BRIDGE_NAME. It also gets a download
 * listener that saves data: URLs as files once the storage permission check passes.
 */
package com.quabetec.quabetec.fragments

import android.Manifest
import android.app.Activity
import android.webkit.WebView
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.extensions.jsInterface
import com.quabetec.quabetec.features.imageviewer.ImageViewerFragment
import com.quabetec.quabetec.features.web.WebBottomSheetFragment
import com.quabetec.quabetec.features.web.WebFragment
import com.quabetec.quabetec.features.web.WebHomeFragment
import com.quabetec.quabetec.features.web.WebModalFragment
import com.quabetec.quabetec.services.JsBridge
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.ImageDownloader
import com.quabetec.quabetec.utils.checkPermissionAndDo
import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

class MainSessionNavHostFragment : TurboSessionNavHostFragment() {

    override val sessionName = "main"
    override val startLocation = Constants.BASE_URL
    override val registeredActivities = listOf<KClass<out Activity>>()
    /**
     * These are the only fragment classes the path configuration can resolve a visit to; a rule
     * naming any other fragment has nothing to match.
     */
    override val registeredFragments = listOf<KClass<out Fragment>>(
        WebFragment::class,
        WebHomeFragment::class,
        WebModalFragment::class,
        WebBottomSheetFragment::class,
        ImageViewerFragment::class
    )

    /**
     * Only an asset path is given, so the rules come from json/configuration.json packaged with
     * the app.
     */
    override val pathConfigurationLocation: TurboPathConfiguration.Location
        get() = TurboPathConfiguration.Location(assetFilePath = "json/configuration.json")

    override fun onSessionCreated() {
        super.onSessionCreated()

        // Assigning the string replaces the WebView's default user agent entirely rather than
        // appending to it.
        session.webView.settings.userAgentString = customUserAgent(session.webView)

        // Add JavaScript Bridge support
        session.webView.jsInterface(JsBridge(), Constants.JS_BRIDGE_NAME)

        // Only data: URLs are handled; any other URL is ignored, as are the user agent,
        // disposition, MIME type and length arguments. requireActivity and requireContext throw if
        // the fragment is detached when they run.
        session.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            checkPermissionAndDo(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE){
                // check if the url starts with data:
                if (url.startsWith("data:")) {
                    // create a new file to store the image
                    ImageDownloader().createAndSaveFileFromBase64Url(context = requireContext(), url)
                }
            }
        }
    }

    private fun customUserAgent(webView: WebView): String {
        return Helper.getUserAgentString()
    }
}
