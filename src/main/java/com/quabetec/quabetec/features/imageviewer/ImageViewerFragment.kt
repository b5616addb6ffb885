/*
 * Displays one image from the visit's location in a Turbo navigation destination. The view is
 * inflated first, then Glide loads the image into it. After the activity is created, the toolbar's
 * back button is shown as a close icon.
 */
package com.quabetec.quabetec.features.imageviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.quabetec.quabetec.R
import com.quabetec.quabetec.extensions.displayBackButtonAsCloseIcon
import com.quabetec.quabetec.fragments.NavDestination
import dev.hotwire.turbo.fragments.TurboFragment
import dev.hotwire.turbo.nav.TurboNavGraphDestination

/**
 * Turbo routes visits with this fragment URI to this class.
 */
@TurboNavGraphDestination(uri = "turbo://fragment/image_viewer")
class ImageViewerFragment : TurboFragment(), NavDestination {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is not attached to the container here, because the fragment manager attaches
        // it.
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadImage(view)
    }

    private fun initToolbar() {
        toolbarForNavigation()?.displayBackButtonAsCloseIcon()
    }

    private fun loadImage(view: View) {
        // If the layout has no image_view, the lookup returns null and no image is loaded.
        // Glide.with(this) ties the request to this fragment's lifecycle.
        view.findViewById<ImageView>(R.id.image_view)?.let { imageView ->
            Glide.with(this).load(location).into(imageView)
        }
    }
}
