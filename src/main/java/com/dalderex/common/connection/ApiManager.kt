/*
 * Wraps ApiService calls so each request runs on the IO scheduler and delivers its results to the
 * given subscriber on the Android main thread. The token overloads pass the token through to the
 * service unchanged. syncGet returns the service's Observable as is, with no scheduling applied,
 * so threading is left to the caller. Uploads wrap the file in a ProgressRequestBody so the
 * listener can follow progress, and send it as a multipart form part named file with the file's
 * own name.
 */
package com.dalderex.common.connection

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody

class ApiManager(private val apiService: ApiService) {

    fun doPost(path: String, postData: String, apiSubscribe: ApiSubs<*>) {
        // subscribeOn picks the thread the request runs on wherever it sits in the chain, while
        // observeOn moves the subscriber's callbacks onto the main thread.
        this.apiService.doPost(path, postData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(apiSubscribe)
    }

    fun <T> doPost(token: String, path: String, postData: String, apiSubscribe: ApiSubs<T>) {
        this.apiService.doPost(token, path, postData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(apiSubscribe)
    }

    fun doGet(path: String, apiSubscribe: ApiSubs<*>) {
        this.apiService.doGet(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(apiSubscribe)
    }

    fun doGet(token: String, path: String, apiSubscribe: ApiSubs<*>) {
        this.apiService.doGet(token, path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(apiSubscribe)
    }

    fun syncGet(token: String, path: String): Observable<String> = this.apiService.syncGet(token, path)

    fun doUploadImage(token: String, path: String, file: File, apiSubscribe: ApiSubs<*>, listener: ProgressCallback) {
        val fileBody = ProgressRequestBody(MediaType.parse("multipart/form-data"), file, listener)
        val part = MultipartBody.Part.createFormData("file", file.name, fileBody)
        this.apiService.doUploadFile(token, path, part)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(apiSubscribe)
    }

}
