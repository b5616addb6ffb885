/*
 * Starts a RevenueCat purchase for an offering and package picked by code, then moves to
 * MainActivity on success. startPayment fetches offerings, picks the package and buys it; errors
 * from either step go to paymentError, which only prints the message.
 */
package com.quabetec.quabetec.utils

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchasePackageWith
import com.quabetec.quabetec.MainActivity
import com.quabetec.quabetec.RegularActivity

object PaymentHelper {
    fun startPayment(packageCode: String?, packageTime: String?) {
        val currentActivity = Helper.getCurrentActivity()

        val activityAppCompat = currentActivity as? AppCompatActivity ?: return

        // Needs a RegularActivity as the current activity and both arguments non-null; otherwise
        // nothing happens and nothing is reported.
        if (activityAppCompat is RegularActivity && packageCode != null && packageTime != null) {
            try {
                // The package id is "$rc_" plus packageTime, so "monthly" looks up "$rc_monthly";
                // a missing offering or package ends silently.
                Purchases.sharedInstance.getOfferingsWith(
                    onError = { error ->
                        paymentError(error)
                    },
                    onSuccess = {
                        val offering = it.getOffering(packageCode)

                        val packageToPurchase = offering?.getPackage("\$rc_" + packageTime)

                        if (packageToPurchase != null) {
                            // The current activity is read again here and must be non-null because
                            // of the !!; on success the activity captured at the start opens
                            // MainActivity and finishes itself.
                            Purchases.sharedInstance.purchasePackageWith(
                                activity = Helper.getCurrentActivity()!!,
                                packageToPurchase = packageToPurchase,
                                onError = { error, _ ->
                                    paymentError(error)
                                },
                                onSuccess = { _, _ ->
                                    val intent =
                                        Intent(activityAppCompat, MainActivity::class.java)
                                    activityAppCompat.startActivity(intent)
                                    activityAppCompat.finish()
                                }
                            )
                        }
                    }
                )
            } catch (e: Exception) {
                // Caught exceptions are only printed to standard output, not shown to the user.
                println(e.localizedMessage)
            }
        }
    }

    fun paymentError(error: PurchasesError) {
        println("error message: ${error.message}")
    }
}
