/*
 * Startup tests with and without a stored session, and with a server version newer than the app.
 * The server's version and updateFlag decide whether the update dialog appears and whether it can
 * be declined.
 */
package com.dalderex.agentapp

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.Login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTestBase() {

    @Test
    fun withoutSessionSplashChecksVersionAndOpensLogin() {
        launch(Login::class.java)
    }

    @Test
    fun withSessionSplashOpensHome() {
        signIn()
        // Splash is built directly so its finishing state and the activity it starts can be read.
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        waitUntil("Splash to move on") { splash.isFinishing }
        assertEquals(Home::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun newerServerVersionShowsUpdateDialogThatCanBeDeclined() {
        // A server version of 2 is treated as newer than the installed app, which brings up the
        // update dialog.
        server.db.version.version = 2
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNull(shadowOf(splash).nextStartedActivity)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("Splash to move on") { splash.isFinishing }
        assertEquals(Login::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun forcedUpdateOffersNoCancelAndBackClosesTheApp() {
        server.db.version.version = 2
        // updateFlag 1 makes the update mandatory.
        server.db.version.updateFlag = 1
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The forced dialog hides its decline button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility != android.view.View.VISIBLE)
        dialog.onBackPressed()
        waitUntil("Splash to close") { splash.isFinishing }
        // Pressing back on the forced dialog closes Splash without starting any screen.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
