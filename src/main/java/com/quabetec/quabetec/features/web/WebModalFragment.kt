/*
 * Modal web destination that keeps all of WebFragment's visit handling. Once the activity is
 * created, it shows the toolbar's back button as a close icon.
 */
package com.quabetec.quabetec.features.web

import android.os.Bundle
import com.quabetec.quabetec.extensions.displayBackButtonAsCloseIcon
import dev.hotwire.turbo.nav.TurboNavGraphDestination

@TurboNavGraphDestination(uri = "turbo://fragment/web/modal")
class WebModalFragment : WebFragment() {

    /**
     * The superclass call runs first, so the base fragment is fully set up before the icon
     * changes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar()
    }

    private fun initToolbar() {
        toolbarForNavigation()?.displayBackButtonAsCloseIcon()
    }
}
