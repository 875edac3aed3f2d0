/*
 * OkHttp interceptor that lets the request proceed, then rebuilds the response with its body
 * wrapped in a ProgressResponseBody tied to the listener.
 */
package com.dalderex.common.connection

import okhttp3.Interceptor
import okhttp3.Response

class DownloadProgressInterceptor(var listener: DownloadProgressListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
                .body(ProgressResponseBody(response.body(), listener))
                .build()
    }
}
