/*
 * Kotlin extensions that reach the app's ApiService through AppLoader and read or clear a
 * TextInputLayout's text, each paired with a @JvmName function that Java can call statically.
 */
package com.dalderex.agentapp.util

import android.content.Context
import com.dalderex.agentapp.AppLoader
import com.dalderex.common.connection.ApiManager
import com.dalderex.common.connection.ApiService
import com.google.android.material.textfield.TextInputLayout

/**
 * Each call builds a new ApiManager around the service that AppLoader holds.
 */
fun Context?.apiManager(): ApiManager = ApiManager(AppLoader.get(this).apiService)

@JvmName("apiManagerOf") fun apiManager(context: Context?): ApiManager = context.apiManager()

val Context?.apiManager: ApiManager get() = apiManager()

fun Context?.apiService(): ApiService = AppLoader.get(this).apiService

@JvmName("apiServiceOf") fun apiService(context: Context?): ApiService = context.apiService()

/**
 * When the layout has no EditText, this yields the string "null", because toString on a null
 * receiver returns that.
 */
fun TextInputLayout.text() = editText?.text.toString()

@JvmName("textOf") fun text(til: TextInputLayout) = til.text()

val TextInputLayout.text get() = text()
fun TextInputLayout.clear() {
    editText?.setText("")
}
