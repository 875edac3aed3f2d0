package com.dalderex.agentapp.util

import android.content.Context
import com.dalderex.agentapp.AppLoader
import com.dalderex.common.connection.ApiManager
import com.dalderex.common.connection.ApiService
import com.google.android.material.textfield.TextInputLayout

/**
 * Each call wraps the shared apiService from AppLoader in a new ApiManager.
 */
fun Context?.apiManager(): ApiManager = ApiManager(AppLoader.get(this).apiService)

fun Context?.apiService(): ApiService = AppLoader.get(this).apiService

fun TextInputLayout.text() = editText?.text.toString()
fun TextInputLayout.clear() {
    editText?.setText("")
}
