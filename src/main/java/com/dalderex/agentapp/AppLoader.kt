/*
 * The application class installs a process-wide crash handler when the app starts and lazily
 * builds one shared ApiService. Other code reaches both through AppLoader.get(context), which
 * casts the application context. The API base URL comes from the system property agent.api.url and
 * falls back to Constant.REST_AGENT.
 */
package com.dalderex.agentapp

import android.app.Application
import android.content.Context
import android.content.Intent

import com.crashlytics.android.Crashlytics
import com.dalderex.agentapp.activity.CrashApp
import com.dalderex.agentapp.util.Session
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.connection.ApiService

import kotlin.system.exitProcess

class AppLoader : Application() {

    override fun onCreate() {
        super.onCreate()
        CommonUtil.log("AGENT", "Application Started...")

        // The handler is installed here so it covers every crash that happens after the
        // application object is created.
        registerCrashException()
    }

    // Reports any uncaught crash to Crashlytics, then restarts on the crash screen and kills the process
    private fun registerCrashException() {
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            val idMember = Session(this).user()?.idMember ?: "GMIApp"
            Crashlytics.setString("ID Member", idMember)
            Crashlytics.setUserIdentifier(idMember)
            Crashlytics.logException(e)

            val intent = Intent(applicationContext, CrashApp::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            // The process ends with exit code 1 right after CrashApp is requested, so the crashed
            // state does not keep running.
            exitProcess(1)
        }
    }

    private var apiServiceInstance : ApiService? = null

    /**
     * The first read builds the service and caches it in apiServiceInstance, and later reads
     * return that same instance.
     */
    val apiService: ApiService get() = apiServiceInstance ?: run {
        CommonUtil.log("AGENT", "Created Api Service...")
        // The system property agent.api.url points the app at another server (tests, the start command)
        ApiService.Factory.build(System.getProperty("agent.api.url", Constant.REST_AGENT))
    }.also { apiServiceInstance = it }

    companion object {
        /**
         * The cast fails with an exception if context is null or the application is not an
         * AppLoader.
         */
        fun get(context: Context?) = context?.applicationContext as AppLoader
    }
}
