/*
 * Gives subclass activities an rxPermissions property that builds a new RxPermissions for this
 * activity on every read.
 */
package com.quabetec.quabetec

import androidx.appcompat.app.AppCompatActivity
import com.tbruyelle.rxpermissions2.RxPermissions

open class GeneralActivity : AppCompatActivity() {
    val rxPermissions: RxPermissions
        get() {
            return RxPermissions(this@GeneralActivity)
        }
}
