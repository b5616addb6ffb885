package com.quabetec.quabetec.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.quabetec.quabetec.models.UserSession

import java.io.IOException

object MoshiHelper {
    fun getUserSessionFromJson(jsonString: String?): UserSession? {
        // KotlinJsonAdapterFactory lets Moshi build the UserSession adapter by reflection over its
        // Kotlin properties.
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<UserSession> = moshi.adapter(UserSession::class.java)
        return try {
            // Malformed JSON raises an IOException here, which is printed and turned into a null
            // result; no JSON at all is a null result too.
            adapter.fromJson(jsonString ?: return null)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun getJsonFromUserSession(userSession: UserSession?): String {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter: JsonAdapter<UserSession> = moshi.adapter(UserSession::class.java)
        return adapter.toJson(userSession)
    }
}
