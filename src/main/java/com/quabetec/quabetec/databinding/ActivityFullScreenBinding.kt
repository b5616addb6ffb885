/*
 * Inflates activity_full_screen with no parent, casts the root to FrameLayout and finds its single
 * WebView when the binding is built, so a missing webView id fails at once.
 */
package com.quabetec.quabetec.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.FrameLayout
import com.quabetec.quabetec.R

/**
 * View binding for activity_full_screen.xml.
 */
class ActivityFullScreenBinding private constructor(val root: FrameLayout) {
    val webView: WebView = root.findViewById(R.id.webView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityFullScreenBinding =
            ActivityFullScreenBinding(inflater.inflate(R.layout.activity_full_screen, null, false) as FrameLayout)
    }
}
