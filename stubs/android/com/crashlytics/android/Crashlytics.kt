// Stand-in for Crashlytics (Fabric's service can't be had here): reports are logged and kept in memory.
package com.crashlytics.android

import android.util.Log

object Crashlytics {

    val keys = mutableMapOf<String, String>()
    val exceptions = mutableListOf<Throwable>()
    var userId: String? = null
        private set

    fun setString(key: String, value: String) {
        Log.i("Crashlytics", "$key = $value")
        keys[key] = value
    }

    fun setUserIdentifier(id: String) {
        Log.i("Crashlytics", "user = $id")
        userId = id
    }

    fun logException(throwable: Throwable) {
        Log.e("Crashlytics", "exception", throwable)
        exceptions.add(throwable)
    }
}
