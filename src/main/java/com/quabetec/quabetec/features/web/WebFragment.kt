/*
 * Default web destination that keeps the activity's app bar in step with the shared Turbo
 * session's WebView. When a visit starts, the logo or the back button is shown depending on
 * whether the nav host back stack is empty. The back button is labelled with the shortened title
 * of the page being left. When a visit completes, the title, tab bar, push-device check and
 * analytics are updated. When the fragment resumes, the same app bar state is rebuilt if the shown
 * title no longer matches the page.
 */
package com.quabetec.quabetec.features.web

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.quabetec.quabetec.R
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.fcm.FcmHelper
import com.quabetec.quabetec.fragments.NavDestination
import com.quabetec.quabetec.services.CustomChromeClient
import com.quabetec.quabetec.utils.ActivityUtil
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.TurboHelper
import dev.hotwire.turbo.fragments.TurboWebFragment
import dev.hotwire.turbo.nav.TurboNavGraphDestination
import dev.hotwire.turbo.visit.TurboVisitAction
import dev.hotwire.turbo.visit.TurboVisitOptions

@TurboNavGraphDestination(uri = "turbo://fragment/web")
open class WebFragment : TurboWebFragment(), NavDestination {

    override fun onVisitErrorReceived(location: String, errorCode: Int) {
        // Unauthorized visits are redirected to the sign-in page.
        if (errorCode == 401) {
            // REPLACE swaps the failed entry for the sign-in page instead of pushing it onto the
            // back stack.
            val options = TurboVisitOptions(action = TurboVisitAction.REPLACE)
            navigate(Constants.SIGN_IN_URL, options)
        } else {
            super.onVisitErrorReceived(location, errorCode)
        }
    }

    override fun onStart() {
        super.onStart()
        // The WebView belongs to the session, so the chrome client is set again each time this
        // fragment starts.
        session.webView.webChromeClient = CustomChromeClient(session)
    }

    override fun createProgressView(location: String): View {
        // A null parent means no parent layout params are applied to the loading view.
        return layoutInflater.inflate(R.layout.view_loading, null)
    }

    override fun onVisitStarted(location: String) {
        super.onVisitStarted(location)
        val appBarLogo = ActivityUtil.getCurrent()?.findViewById<AppCompatImageView>(R.id.app_bar_logo)
        // The logo appears only on the root page, and the back button is its exact inverse.
        appBarLogo?.visibility = when (isFirstOnStack()) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        val button = ActivityUtil.getCurrent()?.findViewById<Button>(R.id.app_bar_back)
        button?.visibility = when (isFirstOnStack()) {
            false -> View.VISIBLE
            true -> View.GONE
        }

        // While the WebView still shows another URL, its title is the previous page's title, and
        // that title becomes the back label.
        if (session.webView.url != location) {
            var title = session.webView.title.orEmpty()
            // Titles over 11 characters become their first 9 plus "...". For example,
            // "Notifications Center" becomes "Notificat...", while an 11-character title is kept
            // whole.
            if (title.length > 11) {
                val titleSubstring = title.substring(0, 9)
                title = "$titleSubstring..."
            }
            val buttonBack = ActivityUtil.getCurrent()?.findViewById<Button>(R.id.app_bar_back)
            buttonBack?.text = title
        }

        // The script reports whether the page's context menu lacks the hidden attribute. Any
        // result other than "true" leaves the action menu untouched.
        session.webView.evaluateJavascript("document.getElementById('page-context-menu').getAttribute('hidden') == null") {
            if (it.toBoolean()) {
                TurboHelper.toggleActionMenu(session.webView)
            }
        }
    }

    override fun onVisitCompleted(location: String, completedOffline: Boolean) {
        super.onVisitCompleted(location, completedOffline)
        val appBarTitle = ActivityUtil.getCurrent()?.findViewById<TextView>(R.id.app_bar_title)
        appBarTitle?.text =  session.webView.title
        // The device check runs only while the fragment is attached to a context.
        context?.let { FcmHelper.checkDeviceSaved(it) }
        // The tab bar menu is toggled with true on every page except the root.
        TurboHelper.toggleTabBarMenu(session.webView, !isFirstOnStack())
        // ActivityUtil.getCurrent() must return an activity here, because !! throws otherwise.
        Helper.analyticsTagEvent(ActivityUtil.getCurrent()!!, session.webView.title.toString())
    }

    override fun onResume() {
        super.onResume()
        val title = session.webView.title
        // Runs only when the app bar title differs from the WebView's page title, for example
        // after returning to an earlier page.
        if (title != ActivityUtil.getCurrent()?.findViewById<TextView>(R.id.app_bar_title)?.text) {
            val appBarLogo = ActivityUtil.getCurrent()?.findViewById<AppCompatImageView>(R.id.app_bar_logo)
            appBarLogo?.visibility = when (isFirstOnStack()) {
                true -> View.VISIBLE
                false -> View.GONE
            }
            val button = ActivityUtil.getCurrent()?.findViewById<Button>(R.id.app_bar_back)
            button?.visibility = when (isFirstOnStack()) {
                false -> View.VISIBLE
                true -> View.GONE
            }
            // The title still on display belongs to the page being left, so it becomes the back
            // label under the same truncation rule.
            var previousTitle =  ActivityUtil.getCurrent()?.findViewById<TextView>(R.id.app_bar_title)?.text
            if (previousTitle != null) {
                if (previousTitle.isNotEmpty() && previousTitle.length > 11) {
                    val titleSubstring = previousTitle.subSequence(0, 9).toString()
                    previousTitle = "$titleSubstring..."
                }
            }
            val buttonBack = ActivityUtil.getCurrent()?.findViewById<Button>(R.id.app_bar_back)
            buttonBack?.text = previousTitle
            ActivityUtil.getCurrent()?.findViewById<TextView>(R.id.app_bar_title)?.text = session.webView.title
        }
    }

    private fun isFirstOnStack(): Boolean {
        // An empty child back stack means this page is the root destination.
        return sessionNavHostFragment.childFragmentManager.backStackEntryCount == 0
    }
}
