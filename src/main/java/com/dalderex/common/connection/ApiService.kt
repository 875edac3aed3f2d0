/*
 * A Retrofit interface in which each call takes its relative path, with its query, through @Url,
 * so callers build paths themselves. Factory.build ties it to a base URL and an OkHttp client with
 * 30-second connect and read timeouts. The scalars converter sends bodies and returns answers as
 * plain String. The RxJava 2 adapter wraps each call in a Flowable or Observable, and the request
 * runs when that is subscribed.
 */
package com.dalderex.common.connection

import io.reactivex.Flowable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * The REST API: paths (with their query) relative to the base URL, JSON bodies and answers as
 * String, the session token in the Authorization header.
 */
interface ApiService {

    @GET
    fun doGet(@Url path: String): Flowable<String>

    @GET
    fun doGet(@Header("Authorization") token: String, @Url path: String): Flowable<String>

    @POST
    fun doPost(@Url path: String, @Body postData: String): Flowable<String>

    @POST
    fun doPost(@Header("Authorization") token: String, @Url path: String, @Body postData: String): Flowable<String>

    /**
     * Same GET as doGet with a token; only the Rx type differs, Observable instead of Flowable.
     */
    @GET
    fun syncGet(@Header("Authorization") token: String, @Url path: String): Observable<String>

    @GET
    fun search(@Header("Authorization") token: String, @Url path: String): Observable<String>

    /**
     * The single part goes as built by the caller, including its form name and filename.
     */
    @Multipart
    @POST
    fun doUploadFile(@Header("Authorization") token: String, @Url path: String, @Part file: MultipartBody.Part): Flowable<String>

    object Factory {
        fun build(baseUrl: String): ApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
