package com.evderel.ct_android.utils

import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

object HttpRequest {

    private val client = OkHttpClient()

    /**
     * POSTs the JSON body on a worker thread; the callback runs there too.
     */
    fun okhttpPost(url: String, json: String, callback: Callback) {
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).enqueue(callback)
    }

    /**
     * For an HTTP error status, the IOException that a callback's onFailure takes, the response
     * closed; null for a success, whose body the callback reads.
     */
    fun httpError(response: Response): IOException? =
        if (response.isSuccessful) null else IOException(response.toString()).also { response.close() }
}
