/*
 * Retrofit interface with one GET request to the server root, ignoring any response body.
 */
package com.quabetec.quabetec.services

import retrofit2.Call
import retrofit2.http.GET

interface ApiService {
    @GET("/")
    fun getRoot(): Call<Void>
}
