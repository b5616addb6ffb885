/*
 * Splash screen that applies the app theme, hides the action bar and keeps the screen on. After
 * one second it opens RegularActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes itself. The
 * delayed step is posted on a Handler owned by the activity.
 */
package com.quabetec.quabetec

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.quabetec.quabetec.utils.ActivityUtil

class MainActivity : AppCompatActivity() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView, so the layout is
        // inflated with AppTheme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        ActivityUtil.hideSupportActionBar(this)

        handler.postDelayed({
            ActivityUtil.openActivityWithGivenFlags(
                this,
                RegularActivity::class.java,
                arrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            // finish() takes the splash off the back stack, so Back from RegularActivity does not
            // return to it.
            finish()
        }, 1000)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    // Leaving the splash before the delay ends cancels the hand-over to RegularActivity.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
