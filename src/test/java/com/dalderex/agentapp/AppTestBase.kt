package com.dalderex.agentapp

import android.app.Activity
import android.os.Looper
import com.dalderex.agentapp.message.LoginReqMsg
import com.dalderex.agentapp.message.LoginRespMsg
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import com.dalderex.agentapp.util.Session
import org.junit.After
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Each test gets a fresh stand-in server on 127.0.0.1, and the app's API base URL points at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("agent.api.url", server.url)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    val app: AppLoader get() = RuntimeEnvironment.getApplication() as AppLoader

    /** Runs the main looper until the condition holds (network answers arrive on io threads). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Pull to refresh: the refresh listener that the app set (Robolectric doesn't run the drag's animation). */
    fun pull(swipe: SwipeRefreshLayout) {
        assertTrue(swipe.isEnabled)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Signs in against the stand-in server and stores the session as Login does. */
    fun signIn(email: String = "siti.agen@example.com", password: String = "rahasia1"): LoginRespMsg {
        val body = Gson().toJson(LoginReqMsg(email, password))
        val answer = OkHttpClient().newCall(Request.Builder().url(server.url + "login")
            .post(RequestBody.create(MediaType.parse("text/plain"), body)).build()).execute().body()!!.string()
        val user = Gson().fromJson(JsonParser().parse(answer).asJsonObject["data"], LoginRespMsg::class.java)
        Session(app).create(user)
        return user
    }

    /** Starts the app at its launcher activity Splash and returns the screen that Splash opens. */
    fun <T : Activity> launch(type: Class<T>): T {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        waitUntil("Splash to move on") { splash.isFinishing }
        return follow(splash, type)
    }

    /** The activity that the given one started last, built and shown. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
