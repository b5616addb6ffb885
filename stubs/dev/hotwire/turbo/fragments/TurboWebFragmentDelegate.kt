// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import dev.hotwire.turbo.nav.TurboNavDestination

/**
 * What a web destination does with its callbacks; by default, a progress bar while loading and a
 * line of text for a failed page.
 */
interface TurboWebFragmentCallback : TurboNavDestination {
    fun createProgressView(location: String): View = ProgressBar(fragment.requireContext())
    fun createErrorView(statusCode: Int): View =
        TextView(fragment.requireContext()).apply { text = "The page could not be loaded ($statusCode)" }
    fun onVisitStarted(location: String) {}
    fun onVisitCompleted(location: String, completedOffline: Boolean) {}
    fun onVisitErrorReceived(location: String, errorCode: Int)
}

/**
 * The part web destinations share: a toolbar over a container that holds the session's web view,
 * with the progress view over it while a visit loads and the error view in its place after a
 * failed one.
 */
class TurboWebFragmentDelegate(val destination: TurboWebFragmentCallback) {
    private var container: FrameLayout? = null
    private var overlay: View? = null

    fun createView(context: Context): View {
        val frame = FrameLayout(context)
        container = frame
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Toolbar(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(frame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    fun onViewCreated() {
        val webView = destination.session.webView
        (webView.parent as? ViewGroup)?.removeView(webView)
        container?.addView(webView, 0)
        destination.initToolbarForNavigation()
        destination.session.visit(this)
    }

    fun onDestroyView() {
        container = null
        overlay = null
    }

    internal fun visitStarted() {
        showOverlay(destination.createProgressView(destination.location))
        destination.onVisitStarted(destination.location)
    }

    internal fun visitCompleted() {
        showOverlay(null)
        destination.onVisitCompleted(destination.location, false)
    }

    internal fun visitFailed(errorCode: Int) {
        showOverlay(null)
        destination.onVisitErrorReceived(destination.location, errorCode)
    }

    fun showErrorView(statusCode: Int) {
        showOverlay(destination.createErrorView(statusCode))
    }

    private fun showOverlay(view: View?) {
        overlay?.let { container?.removeView(it) }
        overlay = view
        view?.let { container?.addView(it) }
    }
}
