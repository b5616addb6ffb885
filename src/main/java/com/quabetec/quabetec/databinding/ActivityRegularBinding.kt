/*
 * Inflates activity_regular with no parent and casts its root to LinearLayout; the binding exposes
 * only that root and holds no child view references.
 */
package com.quabetec.quabetec.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.quabetec.quabetec.R

/**
 * View binding for activity_regular.xml.
 */
class ActivityRegularBinding private constructor(val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityRegularBinding =
            ActivityRegularBinding(inflater.inflate(R.layout.activity_regular, null, false) as LinearLayout)
    }
}
