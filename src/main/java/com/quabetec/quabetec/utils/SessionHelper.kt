/*
 * Keeps the user's login state in a DataHelper store named by PREF_NAME. When the web side sends a
 * session message, it switches the app between MainActivity and RegularActivity. handle parses the
 * JSON and dispatches on its type. Login stores the raw JSON under "user-session", while logout
 * removes it and clears the WebView cookies. Both start a cleared task and finish the caller.
 * isAuthorized only checks that the key exists.
 */
package com.quabetec.quabetec.utils

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import com.quabetec.quabetec.MainActivity
import com.quabetec.quabetec.RegularActivity

object SessionHelper {
    /**
     * This is a var, so changing it points every later DataHelper at a different store.
     */
    var PREF_NAME = "session"
    fun handle(activity: Activity, jsonData: String?) {
        // A null parse result makes the message a no-op.
        val userSession = MoshiHelper.getUserSessionFromJson(jsonData) ?: return

        when {
            userSession.type == "login" -> {
                login(activity, jsonData)
            }
            userSession.type == "logout" -> {
                logout(activity)
            }
            else -> {
                Helper.log("SessionHelper#handle", "Session message has unknown type", userSession.type)
            }
        }
    }

    fun login(activity: Activity, jsonData: String?) {
        val dataHelper = getDataHelper(activity)
        // The whole JSON string is stored, not just the parsed session.
        dataHelper.setData("user-session", jsonData)
        activity.startActivity(Helper.getCleanHistoryIntent(activity, MainActivity::class.java))
        activity.finish()
    }

    fun logout(activity: Activity) {
        val dataHelper = getDataHelper(activity)
        dataHelper.removeData("user-session")
        activity.startActivity(Helper.getCleanHistoryIntent(activity, RegularActivity::class.java))
        activity.finish()
        clearCookies()
    }

    fun getDataHelper(context: Context): DataHelper {
        return DataHelper(context, PREF_NAME)
    }

    fun isAuthorized(context: Context): Boolean {
        return getDataHelper(context).hasData("user-session")
    }

    fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        // The null callback means cookie removal is not awaited.
        cookieManager.removeAllCookies(null)
    }
}
