/*
 * Hosts Turbo navigation in turbolinks_view and connects native controls to the web page shown
 * there. onCreate sets up the Turbo delegate and configures RevenueCat purchases for the signed-in
 * user. It also opens the camera when the launch intent carries a Firebase dynamic link. Back on
 * the upload page, and the options menu on edit URLs, first ask the page through
 * NativeEvaluateHandler whether an upload is running, and go ahead only if none is. A
 * request-code-1 result that asks for the gallery opens the page's picker for authorized users and
 * sends other users to sign-in.
 */
package com.quabetec.quabetec

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.quabetec.quabetec.data.Constants
import com.quabetec.quabetec.databinding.ActivityRegularBinding
import com.quabetec.quabetec.utils.Helper
import com.quabetec.quabetec.utils.SessionHelper
import com.quabetec.quabetec.utils.TurboHelper
import dev.hotwire.turbo.activities.TurboActivity
import dev.hotwire.turbo.delegates.TurboActivityDelegate

class RegularActivity : BaseActivity(), TurboActivity {
    private lateinit var binding: ActivityRegularBinding

    // ⚫️ Turbo
    override lateinit var delegate: TurboActivityDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRegularBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ⚫️ Turbo
        delegate = TurboActivityDelegate(this, R.id.turbolinks_view)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // ⚫️ Revenue Cat
        val purchasesConfiguration = Helper.getUserSession(this)?.let {
            // The session id becomes the RevenueCat app user ID.
            PurchasesConfiguration.Builder(
                this,
                "REVENUECAT_API_KEY"
            )
                .appUserID(it.id.toString())
                .build()
        }
        // With no user session the configuration is null, so configure is not called here.
        purchasesConfiguration?.let { Purchases.configure(it) }

        // Debug logging is switched on whether or not configure ran.
        Purchases.debugLogsEnabled = true

        // ⚫️ Firebase DynamicLinks
        val dynamicLinkData = Firebase.dynamicLinks.getDynamicLink(intent)
        // The listeners are tied to this activity, so they are dropped if it stops before the task
        // completes.
        dynamicLinkData.addOnSuccessListener(this) { pendingDynamicLinkData ->
            // Get deep link from result (may be null if no link is found)
            if (pendingDynamicLinkData != null) {
                if (pendingDynamicLinkData.link != null) {
                    // Any link opens the camera; the link's target is never read, and openCamera
                    // ignores the view passed in.
                    val v = findViewById<View>(R.id.turbolinks_view)
                    openCamera(v)
                }
            }
        }.addOnFailureListener(this) { e -> Helper.log("getDynamicLink:onFailure " + e) }
    }

    // ⚫️ Turbo
    override fun getRoot(): View {
        return binding.root
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only request code 1 with RESULT_OK and non-null data is handled; every other result only
        // reaches super.
        if (intent != null && resultCode == RESULT_OK && requestCode == 1) {
            val triggerGallery = intent.getBooleanExtra("triggerGallery", false)

            if (triggerGallery) {
                // Users who are not authorized are sent to the sign-in page through the Turbo
                // delegate instead.
                if (SessionHelper.isAuthorized(this)) {
                    triggerPickFromGallery()
                } else {
                    // Redirect to login page
                    delegate.navigate("https://shop.example/sign_in")
                }
            }
        }
    }

    fun showMoreOptions(view: View) {
        // The !! throws before any page has a URL. When the URL contains Constants.EDIT_URL, the
        // menu toggles only after the page reports no upload in progress; on other pages it
        // toggles at once.
        if (delegate.currentSessionNavHostFragment.session.webView.url!!.contains(Constants.EDIT_URL)) {
            checkUploadProgress { result ->
                if (result) {
                    TurboHelper.toggleActionMenu(delegate.currentSessionNavHostFragment.session.webView)
                }
            }
        } else {
            TurboHelper.toggleActionMenu(delegate.currentSessionNavHostFragment.session.webView)
        }
    }

    fun goBack(view: View) {
        onBackPressed()
    }

    fun openCamera(view: View) {
        Helper.log("RegularActivity#openCamera")

        // The check uses Helper.getCurrentActivity(), not this, so the camera opens only while a
        // RegularActivity is current; otherwise nothing happens.
        val currentActivity = Helper.getCurrentActivity()

        if (currentActivity == null || currentActivity !is AppCompatActivity) {
            return
        }

        if (currentActivity is RegularActivity) {
            val cameraIntent = Intent(currentActivity, CameraActivity::class.java)
            currentActivity.startActivity(cameraIntent)
        }
    }

    private fun triggerPickFromGallery() {
        if (isUploadPage()) {
            // The JavaScript runs only on the upload page, and its result is only logged.
            delegate.currentSessionNavHostFragment.session.webView.evaluateJavascript(
                "NativeEvaluateHandler.openGallery()"
            ) {
                Helper.log("pickFromGallery#JS-Response value: ", it)
            }
        }
    }

    private fun checkUploadProgress(onResult: (Boolean) -> Unit = {}) {
        delegate.currentSessionNavHostFragment.session.webView.evaluateJavascript(
            "NativeEvaluateHandler.checkUploadProgress()"
        ) {
            Helper.log("checkUploadProgress#JS-Response value: ", it)

            // The callback gets the result as a JSON string. Only "true" (any case) counts as an
            // upload in progress; "false" or "null" let the caller continue.
            if (it.toBoolean()) {
                // false reaches the caller only through the dialog's callback, and the callers
                // here act only on true, so their action is dropped while an upload runs.
                Helper.showStandardDialog(
                        this@RegularActivity,
                        getString(R.string.in_progress),
                        { onResult.invoke(false) })
            } else {
                onResult.invoke(true)
            }
        }
    }

    // On the upload page, leaving is only allowed once no upload is running
    override fun onBackPressed() {
        if (!isUploadPage()) {
            super.onBackPressed()
            return
        }

        // The answer arrives asynchronously, so back navigation happens later inside this
        // callback, and not at all while an upload runs.
        checkUploadProgress { result ->
            if (result) {
                super.onBackPressed()
            }
        }
    }

    private fun isUploadPage(): Boolean {
        // The whole URL has to match editProjectRegex, unlike the "/edit" substring test in
        // showMoreOptions. Before the first page loads there is no URL, and no upload page.
        return Constants.editProjectRegex.matches(delegate.currentSessionNavHostFragment.session.webView.url.orEmpty())
    }
}
