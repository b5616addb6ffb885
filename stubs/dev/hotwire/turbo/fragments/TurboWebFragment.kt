// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A destination that shows its location in the session's web view.
 */
abstract class TurboWebFragment : Fragment(), TurboWebFragmentCallback {
    private val webDelegate = TurboWebFragmentDelegate(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        webDelegate.createView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webDelegate.onViewCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webDelegate.onDestroyView()
    }

    /**
     * Takes the web view back, and shows this page again, once a destination shown over it is gone.
     */
    internal fun reattachWebView() {
        if (view != null) webDelegate.onViewCreated()
    }

    override fun onVisitErrorReceived(location: String, errorCode: Int) = webDelegate.showErrorView(errorCode)
}

/**
 * A web destination shown as a bottom sheet over the current one; going back dismisses it.
 */
abstract class TurboWebBottomSheetDialogFragment : BottomSheetDialogFragment(), TurboWebFragmentCallback {
    private val webDelegate = TurboWebFragmentDelegate(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        webDelegate.createView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webDelegate.onViewCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webDelegate.onDestroyView()
        sessionNavHostFragment.childFragmentManager.fragments
            .filterIsInstance<TurboWebFragment>().forEach { it.reattachWebView() }
    }

    override fun navigateBack() = dismiss()

    override fun onVisitErrorReceived(location: String, errorCode: Int) = webDelegate.showErrorView(errorCode)
}
