/*
 * Wraps one private SharedPreferences file, named by prefName, with string get, set, remove and
 * presence checks. getDefault opens the file named DEF_NAME.
 */
package com.quabetec.quabetec.utils

import android.content.Context
import android.content.SharedPreferences

import kotlin.jvm.JvmStatic

class DataHelper(context: Context, prefName:String?) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun setData(key: String?, value: String?) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply updates memory at once and writes to disk in the background. Putting a null value
        // acts as a removal.
        editor.apply()
    }
    fun getData(key: String?): String? {
        // A missing key returns DEF_VALUE, so a stored "none" looks the same as no entry; hasData
        // tells them apart.
        return sharedPreferences.getString(key, DEF_VALUE)
    }
    fun removeData(key: String?) {
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }

    fun hasData(key: String?): Boolean{
        return sharedPreferences.contains(key)
    }

    companion object {
        @JvmStatic
        fun getDefault(context: Context): DataHelper {
            return DataHelper(
                context,
                DEF_NAME,
            )
        }
    }
}
