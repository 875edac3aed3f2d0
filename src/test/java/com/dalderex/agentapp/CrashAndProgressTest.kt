package com.dalderex.agentapp

import android.content.Intent
import android.os.Looper
import com.crashlytics.android.Crashlytics
import com.dalderex.agentapp.activity.CrashApp
import com.dalderex.common.connection.ApiManager
import com.dalderex.common.connection.ApiService
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.connection.DownloadProgressInterceptor
import com.dalderex.common.connection.DownloadProgressListener
import com.dalderex.common.connection.ProgressCallback
import com.dalderex.common.message.ResponseMsg
import java.io.File
import java.net.InetAddress
import java.security.Permission
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashAndProgressTest {

    /**
     * Thrown from checkExit, so the handler's exit call unwinds to this test's catch instead of
     * ending the JVM.
     */
    private class ExitRefused : SecurityException()

    @Test
    fun uncaughtErrorIsReportedAndOpensTheCrashScreen() {
        val app = RuntimeEnvironment.getApplication()
        /**
         * Read before the SecurityManager is installed; the assertions below show it reports to
         * Crashlytics and starts CrashApp.
         */
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val error = IllegalStateException("boom")
        System.setSecurityManager(object : SecurityManager() {
            // Allows every other permission, so only exiting is blocked.
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) = throw ExitRefused()
        })
        try {
            handler.uncaughtException(Thread.currentThread(), error)
            // Reached only if the handler returns without trying to exit.
            throw AssertionError("the handler did not end the process")
        } catch (e: ExitRefused) {
        } finally {
            // Runs even when an assertion fails, so later tests run without the exit block.
            System.setSecurityManager(null)
        }
        /**
         * The handler must set this user id and record this very exception instance.
         */
        assertEquals("GMIApp", Crashlytics.userId)
        assertTrue(Crashlytics.exceptions.contains(error))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashApp::class.java.name, started.component!!.className)
        /**
         * The flags must match exactly. NEW_TASK is needed to start from the application context,
         * and CLEAR_TASK drops the stack of the crashed app.
         */
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)

        val crash = Robolectric.buildActivity(CrashApp::class.java, started).setup().get()
        /**
         * Ok on the crash screen must finish it.
         */
        crash.findViewById<android.view.View>(R.id.btnOk).performClick()
        assertTrue(crash.isFinishing)
    }

    @Test
    fun uploadReportsProgressUpToTheFileLength() {
        val peer = MockWebServer()
        // The single queued answer, whose rm the ApiSubs callback hands back below.
        peer.enqueue(MockResponse().setBody("""{"rc":"0","rm":"uploaded"}"""))
        // Port 0 lets the system pick a free port.
        peer.start(InetAddress.getByName("127.0.0.1"), 0)
        // 10000 bytes, so the last progress report has a known total.
        val file = File.createTempFile("upload", ".jpg").apply { writeBytes(ByteArray(10000) { it.toByte() }) }
        val progress = mutableListOf<Pair<Long, Long>>()
        var answer: ResponseMsg<String>? = null

        ApiManager(ApiService.Factory.build(peer.url("/api/").toString())).doUploadImage("tok", "upload", file,
            ApiSubs(String::class.java) { answer = it }, object : ProgressCallback {
                override fun onProgress(bytesWritten: Long, contentLength: Long) {
                    // Progress comes from the thread writing the request, hence the lock around
                    // the shared list.
                    synchronized(progress) { progress.add(bytesWritten to contentLength) }
                }
            })
        // Up to 500 rounds of 10 ms, idling the main looper so work posted there can run, and
        // stopping once the answer is set.
        repeat(500) { if (answer == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }

        assertEquals("uploaded", answer!!.rm)
        val request = peer.takeRequest()
        assertEquals("/api/upload", request.path)
        assertEquals("tok", request.getHeader("Authorization"))
        // The multipart part must be named file and carry the temp file's own name.
        assertTrue(request.body.readUtf8().contains("name=\"file\"; filename=\"${file.name}\""))
        // The last report covers the whole file against its length, (10000, 10000).
        assertEquals(10000L to 10000L, progress.last())
        // Totals strictly rise, so each report adds bytes and none repeats.
        assertTrue(progress.zipWithNext().all { (a, b) -> a.first < b.first })
        peer.shutdown()
    }

    @Test
    fun downloadInterceptorReportsBytesReadAndDone() {
        val peer = MockWebServer()
        val body = "x".repeat(20000)
        peer.enqueue(MockResponse().setBody(body))
        peer.start(InetAddress.getByName("127.0.0.1"), 0)
        val updates = mutableListOf<Triple<Long, Long, Boolean>>()
        val client = OkHttpClient.Builder().addInterceptor(DownloadProgressInterceptor(object : DownloadProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                updates.add(Triple(bytesRead, contentLength, done))
            }
        })).build()

        // string() reads the body to its end, which triggers the final update with done set.
        val read = client.newCall(Request.Builder().url(peer.url("/file")).build()).execute().body()!!.string()

        assertEquals(body, read)
        // The last update holds all 20000 bytes, the known length and done true.
        assertEquals(Triple(20000L, 20000L, true), updates.last())
        // done shows up only in the last update.
        assertTrue(updates.dropLast(1).none { it.third })
        peer.shutdown()
    }
}
