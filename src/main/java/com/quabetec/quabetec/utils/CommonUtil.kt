/*
 * Bundles static helpers for cookies, the soft keyboard, WebView debugging, Chrome custom tabs and
 * the app settings screen. The cookie helpers share one CookieManager, fetched once when the
 * companion loads: addCookie changes its store, and flushCookies writes that store to persistent
 * storage.
 */
package com.quabetec.quabetec.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import com.quabetec.quabetec.R

class CommonUtil {
    companion object {
        private val cookieManager: CookieManager = CookieManager.getInstance()

        @JvmStatic
        fun isFragmentAdded(appCompatActivity: AppCompatActivity,tag:String) : Boolean {
            val fragment = appCompatActivity.supportFragmentManager.findFragmentByTag(tag)
            return fragment != null && fragment.isAdded
        }

        @JvmStatic
        fun hideKeyboardFromView(context: Context, view: View): Boolean {
            // Focus is cleared first so the view stops taking input. The result is whatever
            // hideSoftInputFromWindow reports.
            view.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }

        @JvmStatic
        fun flushCookies() {
            cookieManager.flush()
        }

        @JvmStatic
        fun enableChromeInspect() {
            // The call is static, so it applies to all WebViews in the app process.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        @JvmStatic
        fun addCookie(url: String?, key: String, value: String) {
            // With no expiry attribute this is a session cookie; for example, key "a" and value
            // "1" store "a=1;" for that url.
            cookieManager.setCookie(url, "$key=$value;")
        }

        @JvmStatic
        fun getUuid(): String {
            // Passes the current activity, which may be null when none is registered.
            return Helper.getUUID(ActivityUtil.getCurrent())
        }

        @JvmStatic
        fun openWithCustomTabIntent(context: Context, location: String?) {
            val customTabBuilder = CustomTabsIntent.Builder()
            customTabBuilder.setToolbarColor(context.getColor(R.color.color_primary))
            // Both the top and secondary toolbars use the primary colour.
            customTabBuilder.setSecondaryToolbarColor(context.getColor(R.color.color_primary))
            val customTabsIntent = customTabBuilder.build()
            customTabsIntent.launchUrl(context, Uri.parse(location))
        }

        @JvmStatic
        fun openApplicationSettings(activity: Activity) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        }
    }
}
