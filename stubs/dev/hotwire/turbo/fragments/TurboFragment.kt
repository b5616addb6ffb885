// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import dev.hotwire.turbo.nav.TurboNavDestination

/**
 * A native destination: its own view, with the navigation toolbar set up.
 */
abstract class TurboFragment : Fragment(), TurboNavDestination {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbarForNavigation()
    }
}
