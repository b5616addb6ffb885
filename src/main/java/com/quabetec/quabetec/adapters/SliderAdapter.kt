/*
 * Shows a list of bitmaps as swipeable ViewPager pages, one center-cropped ImageView per page, and
 * tapping any page dismisses the given dialog when one was passed.
 */
package com.quabetec.quabetec.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

class SliderAdapter(private val context: Context, private val imageArray: List<Bitmap>, private var slideDialog: Dialog?) : PagerAdapter() {
    override fun getCount(): Int {
        return this.imageArray.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page's key object is the ImageView that instantiateItem returned, so pages are
        // matched by identity.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(this.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageBitmap(imageArray[position])
        imageView.setOnClickListener {
            slideDialog?.dismiss()
        }

        // Index 0 only sets the child order; destroyItem later removes this same view.
        container.addView(imageView, 0)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ImageView)
    }
}
