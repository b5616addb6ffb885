// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.nav

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import dev.hotwire.turbo.session.TurboSession
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import dev.hotwire.turbo.visit.TurboVisitOptions

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class TurboNavGraphDestination(val uri: String)

/**
 * A screen of a session nav host, shown for the location in its arguments.
 */
interface TurboNavDestination {
    val fragment: Fragment
        get() = this as Fragment

    val location: String
        get() = fragment.requireArguments().getString(ARG_LOCATION)!!

    val sessionNavHostFragment: TurboSessionNavHostFragment
        get() = fragment.parentFragment as TurboSessionNavHostFragment

    val session: TurboSession
        get() = sessionNavHostFragment.session

    /**
     * The first Toolbar in the destination's view, if it has one.
     */
    fun toolbarForNavigation(): Toolbar? = fragment.view?.let { findToolbar(it) }

    fun navigate(location: String, options: TurboVisitOptions = TurboVisitOptions()) {
        sessionNavHostFragment.navigate(location, options)
    }

    fun navigateBack() {
        if (sessionNavHostFragment.childFragmentManager.backStackEntryCount > 0) {
            sessionNavHostFragment.childFragmentManager.popBackStack()
        } else {
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * An up arrow on the toolbar of any destination that is not first on the stack.
     */
    fun initToolbarForNavigation() {
        val toolbar = toolbarForNavigation() ?: return
        if (sessionNavHostFragment.childFragmentManager.backStackEntryCount > 0) {
            toolbar.navigationIcon = DrawerArrowDrawable(toolbar.context).apply { progress = 1f }
            toolbar.setNavigationOnClickListener { navigateBack() }
        }
    }

    companion object {
        const val ARG_LOCATION = "location"

        private fun findToolbar(view: View): Toolbar? {
            if (view is Toolbar) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) findToolbar(view.getChildAt(i))?.let { return it }
            }
            return null
        }
    }
}
