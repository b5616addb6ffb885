/*
 * Holds the shared base URL and paths built from it, URL patterns, the JavaScript bridge name,
 * debug flags and service keys.
 */
package com.quabetec.quabetec.data

object Constants {
    const val BASE_URL = "https://app.example"
    const val INTENT_URL = "intentUrl"
    const val SIGN_IN_URL = "$BASE_URL/sign_in"
    const val NEW_PROJECT_URL = "$BASE_URL/projects/new"
    const val EDIT_URL = "/edit"
    const val PROFILE_URL = "/profile/edit"
    /**
     * Matches text that contains "projects" and ends with "edit", for example "/projects/7/edit".
     */
    val editProjectRegex = "(.*projects.*)(.*edit)$".toRegex()
    /**
     * Matches paths such as ".../packages/12/checkouts/new", with one or more digits.
     */
    val packageRegex = ".*packages/[0-9]+/checkouts/new".toRegex()

    const val JS_BRIDGE_NAME = "AndroidBridge"

    const val DEBUG_GENERAL = "debug_general"
    const val DEBUG_CONSOLE = "debug_console"
    const val LOG_SERVICE_ENABLED = true

    const val BUGFENDER_KEY = ""
    const val REVENUECAT_KEY = "<REVENUECAT_API_KEY>"
}
