/*
 * Inflates activity_authentication with no parent and casts its root to FragmentContainerView; the
 * private constructor leaves inflate as the only way to build the binding.
 */
package com.quabetec.quabetec.databinding

import android.view.LayoutInflater
import androidx.fragment.app.FragmentContainerView
import com.quabetec.quabetec.R

/**
 * View binding for activity_authentication.xml.
 */
class ActivityAuthenticationBinding private constructor(val root: FragmentContainerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAuthenticationBinding =
            ActivityAuthenticationBinding(
                inflater.inflate(R.layout.activity_authentication, null, false) as FragmentContainerView
            )
    }
}
