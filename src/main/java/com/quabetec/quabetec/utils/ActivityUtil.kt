/*
 * Gathers static helpers that start activities with task-clearing flags, build such an intent
 * without starting it, adjust the support action bar, check fragment state and open the app's
 * system settings page. getCurrent reads the activity held in
 * Application.currentActivityReference, which JsBridge uses to reach the screen in front.
 */
package com.quabetec.quabetec.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.quabetec.quabetec.Application
import com.quabetec.quabetec.data.Constants

object ActivityUtil {
    @JvmStatic
    fun openActivityWithClearHistory(context: Context, className: Class<*>, intentUrl: String) {
        val intent = Intent(context, className)
        intent.putExtra(Constants.INTENT_URL,intentUrl)
        // Only CLEAR_TOP is set, so if the target is already in the task, the activities above it
        // finish. Without NEW_TASK, the context should be an activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    @JvmStatic
    fun openActivityWithClearHistory(context: Context, className: Class<*>) {
        // Passes one pre-combined flag value, and openActivityWithGivenFlags ORs in every array
        // entry, so separate or combined entries give the same intent.
        openActivityWithGivenFlags(
            context,
            className,
            arrayOf(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    @JvmStatic
    fun openActivityWithGivenFlags(context: Context, className: Class<*>, flags: Array<Int>) {
        val intent = Intent(context, className)
        for (flag in flags) {
            intent.addFlags(flag)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun getCleanHistoryIntent(context: Activity?, cls: Class<*>?): Intent {
        val recreateIntent = Intent(context, cls)
        // Once started, the intent makes the target the root of a fresh task and finishes
        // everything in the old one.
        recreateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        return recreateIntent
    }


    @JvmStatic
    fun hideSupportActionBar(appCompatActivity: AppCompatActivity) {
        val actionBar = appCompatActivity.supportActionBar

        if (actionBar === null) {
            Log.d(Constants.DEBUG_GENERAL, "Couldn't hide supportActionBar. It is null.")
            return
        }

        actionBar.hide()
    }

    @JvmStatic
    fun enableDefaultBackButton(context: Context) {
        val actionBar = (context as AppCompatActivity).supportActionBar
        // Throws ClassCastException if the context is not an AppCompatActivity, and skips the call
        // when there is no action bar.
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @JvmStatic
    fun getCurrent(): Activity? {
        // Null when the reference is unset or no longer holds an activity.
        return Application.currentActivityReference?.get()
    }

    @JvmStatic
    fun checkFragmentIsAdded(activity: AppCompatActivity,tag:String?) : Boolean {
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
        // A fragment found by tag but not attached still counts as not added.
        return fragment != null && fragment.isAdded
    }

    @JvmStatic
    fun openApplicationSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
