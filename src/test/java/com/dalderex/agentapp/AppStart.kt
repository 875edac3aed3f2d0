package com.dalderex.agentapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start command (`mvn test -Dtest=AppStart`): the stand-in server, then the app as Android
 * starts it (AppLoader, the launcher activity Splash), following each screen it opens; prints the
 * screen it reaches.
 */
class AppStart : AppTestBase() {

    @Test
    fun start() {
        var screen: Activity = Robolectric.buildActivity(Splash::class.java).setup().get()
        waitUntil("the first screen") { screen.isFinishing }
        while (true) {
            val next = shadowOf(screen).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            waitUntil("the screen to settle") { true }
        }
        println("App reached: ${screen.javaClass.simpleName}")
        print(screen.window.decorView, "  ")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextInputLayout -> println("$indent[${view.hint}: ${view.editText?.text}]")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.text}")
        }
        if (view is ViewGroup && view !is TextInputLayout) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}
