/*
 * Network callback base; every outcome defaults to doing nothing.
 */
package com.quabetec.quabetec.utils

import java.io.IOException

abstract class NetworkMethodWrapper {
    open fun successful(responseBody: String?) {}
    open fun failure(e: IOException?) {}
    open fun unsuccessful(responseBody: String?) {}
}
