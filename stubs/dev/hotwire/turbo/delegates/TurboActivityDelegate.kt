// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.delegates

import androidx.appcompat.app.AppCompatActivity
import dev.hotwire.turbo.nav.TurboNavDestination
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import dev.hotwire.turbo.visit.TurboVisitOptions

/**
 * Follows the activity's session nav host, found by its view id.
 */
class TurboActivityDelegate(val activity: AppCompatActivity, var currentNavHostFragmentId: Int) {
    val currentSessionNavHostFragment: TurboSessionNavHostFragment
        get() = activity.supportFragmentManager.findFragmentById(currentNavHostFragmentId) as TurboSessionNavHostFragment

    val currentNavDestination: TurboNavDestination?
        get() = currentSessionNavHostFragment.currentDestination

    fun navigate(location: String, options: TurboVisitOptions = TurboVisitOptions()) {
        currentSessionNavHostFragment.navigate(location, options)
    }
}
