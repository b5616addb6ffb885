/*
 * Runs JavaScript in a Turbo web view to drive page-side UI. It dispatches a window 'toggle' event
 * for the action menu and calls NativeEvaluateHandler.toggleFooter to show or hide the footer.
 * Script results are discarded through null callbacks.
 */
package com.quabetec.quabetec.utils

import dev.hotwire.turbo.views.TurboWebView

class TurboHelper {
    companion object {
        @JvmStatic
        fun toggleActionMenu(webView: TurboWebView) {
            val command = "window.dispatchEvent(new CustomEvent('toggle'));"
            webView.evaluateJavascript(command, null)
        }

        @JvmStatic
        fun toggleTabBarMenu(webView: TurboWebView, hide: Boolean) {
            // The Boolean becomes the literal true or false in the script.
            val command = "NativeEvaluateHandler.toggleFooter(${hide})"
            webView.evaluateJavascript(command, null)
        }

        @JvmStatic
        fun runEvaluateJavascript(webView: TurboWebView, script: String) {
            webView.evaluateJavascript(script, null)
        }
    }
}
