/*
 * Shared defaults for DataHelper: the preference file name and the value returned for missing
 * keys.
 */
package com.quabetec.quabetec.utils

const val DEF_NAME: String = "default"
const val DEF_VALUE: String = "none"
