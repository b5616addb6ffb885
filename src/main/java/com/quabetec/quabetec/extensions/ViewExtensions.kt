/*
 * Small Toolbar and WebView helpers, each forwarding to one platform setter: a close icon as the
 * navigation icon, a JavaScript interface, or a user agent string.
 */
package com.quabetec.quabetec.extensions

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

fun Toolbar.displayBackButtonAsCloseIcon() {
    navigationIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
}

fun WebView.jsInterface(obj: Any, name: String) {
    addJavascriptInterface(obj, name)
}

fun WebView.userAgent(userAgent: String) {
    settings.userAgentString = userAgent
}
