// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.session

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.nav.TurboNavDestination
import dev.hotwire.turbo.nav.TurboNavGraphDestination
import dev.hotwire.turbo.views.TurboWebView
import dev.hotwire.turbo.visit.TurboVisitAction
import dev.hotwire.turbo.visit.TurboVisitOptions
import kotlin.reflect.KClass

/**
 * Hosts a session and its destinations: the path configuration routes each location to the
 * registered fragment whose @TurboNavGraphDestination uri it names. Destinations live in this
 * fragment's child fragment manager, whose back stack is the navigation history; as the
 * activity's primary navigation fragment it receives back presses.
 */
abstract class TurboSessionNavHostFragment : Fragment() {
    abstract val sessionName: String
    abstract val startLocation: String
    abstract val registeredActivities: List<KClass<out Activity>>
    abstract val registeredFragments: List<KClass<out Fragment>>
    abstract val pathConfigurationLocation: TurboPathConfiguration.Location

    lateinit var session: TurboSession
        private set
    lateinit var pathConfiguration: TurboPathConfiguration
        private set
    private val containerId = View.generateViewId()

    val currentDestination: TurboNavDestination?
        get() = childFragmentManager.fragments.lastOrNull { it is TurboNavDestination } as TurboNavDestination?

    open fun onSessionCreated() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pathConfiguration = TurboPathConfiguration.load(requireContext(), pathConfigurationLocation)
        session = TurboSession(sessionName, TurboWebView(requireContext()))
        onSessionCreated()
        parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(this).commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.fragments.isEmpty()) navigate(startLocation)
    }

    /**
     * Shows the location's destination: a dialog destination over the current one, any other in
     * the container, pushed onto the back stack, or in the current entry's place for REPLACE.
     */
    fun navigate(location: String, options: TurboVisitOptions = TurboVisitOptions()) {
        val uri = pathConfiguration.properties(location)["uri"]
        val destination = registeredFragments.firstOrNull {
            it.java.getAnnotation(TurboNavGraphDestination::class.java)?.uri == uri
        } ?: throw IllegalArgumentException("No registered destination for $uri ($location)")
        val fragment = childFragmentManager.fragmentFactory
            .instantiate(destination.java.classLoader!!, destination.java.name)
        fragment.arguments = bundleOf(TurboNavDestination.ARG_LOCATION to location)

        if (fragment is DialogFragment) {
            fragment.show(childFragmentManager, location)
            return
        }

        val fragmentManager = childFragmentManager
        val replacesFirst = options.action == TurboVisitAction.REPLACE && fragmentManager.backStackEntryCount == 0
        if (options.action == TurboVisitAction.REPLACE && !replacesFirst) {
            fragmentManager.popBackStackImmediate()
        }
        val transaction = fragmentManager.beginTransaction().replace(containerId, fragment)
        if (fragmentManager.findFragmentById(containerId) != null && !replacesFirst) {
            transaction.addToBackStack(location)
        }
        transaction.commit()
    }
}
