/*
 * Lazily builds one shared Retrofit client for the app's API, with 10-second timeouts and Moshi
 * JSON conversion. An interceptor copies the WebView's cookies for the site into each request, so
 * API calls carry the same session as the web pages. The ApiService proxy is created from that
 * client on first use, and a helper looks up a MIME type from a URL's extension.
 */
package com.quabetec.quabetec.utils

import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import com.quabetec.quabetec.services.ApiService
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitUtil {
    @JvmStatic
    val instance: Retrofit by lazy {
        val okHttpClient = OkHttpClient.Builder().apply {
            readTimeout(10, TimeUnit.SECONDS)
            connectTimeout(10, TimeUnit.SECONDS)
            // Forward the WebView's cookies to API requests
            addInterceptor { chain ->
                val rb: Request.Builder = chain.request().newBuilder()
                // getCookie returns null when no cookie is stored, and then the request goes out
                // with no Cookie header.
                CookieManager.getInstance().getCookie("https://quabetec.example")?.let { rb.addHeader("Cookie", it) }

                return@addInterceptor chain.proceed(rb.build())
            }
        }.build()

        Retrofit.Builder().apply {
            baseUrl("https://quabetec.example")
            addConverterFactory(MoshiConverterFactory.create())
            client(okHttpClient)
        }.build()
    }

    @JvmStatic
    val service: ApiService by lazy {
        instance.create(ApiService::class.java)
    }

    @JvmStatic
    fun getMimeType(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url) ?: return null

        // Returns null when the extension has no known MIME type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}
