/*
 * Keeps the logged-in user in private SharedPreferences. create stores the token and the whole
 * login response as Gson JSON under two keys, user and token read them back, and clear removes
 * both keys.
 */
package com.dalderex.agentapp.util

import android.content.Context
import android.content.SharedPreferences
import com.dalderex.agentapp.message.LoginRespMsg
import com.dalderex.common.Constant
import com.google.gson.Gson

class Session(context: Context) {
    private var prefs: SharedPreferences = context.getSharedPreferences(Constant.USER_PREFS, Context.MODE_PRIVATE)

    fun create(data: LoginRespMsg) {
        val editor = prefs.edit()
        editor.apply()
        editor.putString(Constant.USER_PREFS_TOKEN, data.token)
            .putString(Constant.USER_PREFS_DATA, Gson().toJson(data))
            .commit()
    }

    fun user(): LoginRespMsg? {
        val data = prefs.getString(Constant.USER_PREFS_DATA, null)
        // Returns null until create has run, and again after clear.
        data?.let {
            return Gson().fromJson(it, LoginRespMsg::class.java)
        }
        return null
    }

    fun token(): String? {
        return prefs.getString(Constant.USER_PREFS_TOKEN, null)
    }

    fun clear() : Session {
        prefs.edit().remove(Constant.USER_PREFS_TOKEN).apply()
        prefs.edit().remove(Constant.USER_PREFS_DATA).apply()
        return this
    }
}
