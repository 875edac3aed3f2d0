/*
 * Tests for login, forgot password, reset link, change password and logout, each run against the
 * stub server. The screens are driven through their views, and server-side effects are checked
 * with direct OkHttp calls. Stored state is checked through Session. Reset tests rely on
 * server.lastResetLink, which the stub fills when a forgot-password request succeeds.
 */
package com.dalderex.agentapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalderex.agentapp.activity.ChangePassword
import com.dalderex.agentapp.activity.ForgotPassword
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.Login
import com.dalderex.agentapp.activity.ResetPassword
import com.dalderex.agentapp.content.Account
import com.dalderex.agentapp.item.Enk
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.view.ProgressView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTestBase() {

    /**
     * setText goes through the field's text watchers, so the screens validate as the text is typed
     * without any button press.
     */
    private fun type(activity: Activity, id: Int, text: String) =
        activity.findViewById<TextInputLayout>(id).editText!!.setText(text)

    /**
     * Returns null when no error is enabled, so assertNull means the field shows no error.
     */
    private fun error(activity: Activity, id: Int) =
        activity.findViewById<TextInputLayout>(id).let { if (it.isErrorEnabled) it.error.toString() else null }

    /**
     * Recursive exact match on TextView text. Unlike a visibility check, it also finds views that
     * are hidden.
     */
    private fun shows(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
        view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) }

    private fun shows(activity: Activity, text: String) = shows(activity.window.decorView, text)

    /**
     * With a body it sends a text/plain POST, and without one a GET. The token goes into
     * Authorization unchanged. execute() blocks the test thread until the reply arrives.
     */
    private fun call(path: String, body: String? = null, token: String? = null) = OkHttpClient().newCall(Request.Builder().url(server.url + path)
        .apply { if (body != null) post(RequestBody.create(MediaType.parse("text/plain"), body)) }
        .apply { if (token != null) header("Authorization", token) }.build()).execute().body()!!.string()

    /**
     * The rc value is cut out of the raw JSON by text position. In these tests "0" means the login
     * was accepted and "1" that it was refused.
     */
    private fun loginRc(password: String) = call("login", """{"email":"siti.agen@example.com","password":"$password"}""")
        .substringAfter("\"rc\":\"").substringBefore("\"")

    private fun startLogin(): Login {
        return launch(Login::class.java)
    }

    private fun openAccount(): Pair<Home, View> {
        signIn()
        val home = launch(Home::class.java)
        home.findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(R.id.menu_account).performClick()
        // The account screen is looked up by its fragment tag, and the test waits until that
        // fragment is attached.
        waitUntil("the account sheet") { home.supportFragmentManager.findFragmentByTag("account_fragment") != null }
        val view = (home.supportFragmentManager.findFragmentByTag("account_fragment") as Account).requireView()
        assertEquals("Siti Rahmawati", view.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("ID Member : 1001", view.findViewById<TextView>(R.id.idMember).text.toString())
        assertEquals("ID Support : 501", view.findViewById<TextView>(R.id.idSupport).text.toString())
        return home to view
    }

    private fun openReset(link: String): ResetPassword {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // This check proves the manifest routes the link to ResetPassword before the activity is
        // built directly.
        assertEquals(ResetPassword::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(ResetPassword::class.java, intent).setup().get()
    }

    @Test
    fun loginValidatesAsTypedStoresSessionAndOpensHome() {
        val login = startLogin()
        type(login, R.id.email, "siti")
        // The format error appears while typing, and it clears once the text is a valid phone
        // number.
        assertEquals(login.getString(R.string.email_phone_format), error(login, R.id.email))
        type(login, R.id.email, "081234567890")
        assertNull(error(login, R.id.email))
        type(login, R.id.password, "rah")
        assertEquals("Password minimal 5 karakter", error(login, R.id.password))
        type(login, R.id.password, "rahasia1")
        assertNull(error(login, R.id.password))

        val policy = login.findViewById<TextView>(R.id.textPrivacy).text as Spanned
        val links = policy.getSpans(0, policy.length, ClickableSpan::class.java)
        assertEquals(listOf("Privacy Policy", "Terms of Services."), links.map { policy.substring(policy.getSpanStart(it), policy.getSpanEnd(it)) })
        // Inside map, each span is clicked and the started activity is read at once, so every URL
        // segment is paired with its own link.
        assertEquals(listOf("privacy_policy.html", "term_of_service.html"), links.map {
            it.onClick(login.findViewById(R.id.textPrivacy))
            shadowOf(login).nextStartedActivity.data!!.lastPathSegment
        })

        login.findViewById<View>(R.id.btnLogin).performClick()
        // The loading dialog is captured here so the test can later check that it was dismissed.
        val loading = ShadowDialog.getLatestDialog() as ProgressView
        waitUntil("Home to open") { login.isFinishing }
        assertFalse(loading.isShowing)
        follow(login, Home::class.java)
        assertEquals("Siti Rahmawati", Session(app).user()!!.nama)
        // Login must send the device's Firebase token to the server, where it is stored on agent
        // 0.
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, server.db.agents[0].fcmToken)
        // The stored token must be accepted by an authenticated endpoint.
        assertTrue(call("dashboard/main", token = Session(app).token()).contains("\"rc\":\"0\""))
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val login = startLogin()
        type(login, R.id.email, "siti.agen@example.com")
        type(login, R.id.password, "salah123")
        login.findViewById<View>(R.id.btnLogin).performClick()
        val loading = ShadowDialog.getLatestDialog() as ProgressView
        waitUntil("the server's message") { shows(login, "Email/No. handphone atau password salah") }
        assertFalse(loading.isShowing)
        assertFalse(login.isFinishing)
        // A refused login stores no token.
        assertNull(Session(app).token())
    }

    @Test
    fun forgotPasswordSendsTheAddressToastsAndCloses() {
        val login = startLogin()
        login.findViewById<View>(R.id.btnForgot).performClick()
        val forgot = follow(login, ForgotPassword::class.java)
        type(forgot, R.id.email, "nobody@example.com")
        forgot.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the unknown address message") { shows(forgot, "Email/No. handphone tidak terdaftar") }
        assertFalse(forgot.isFinishing)

        type(forgot, R.id.email, "siti.agen@example.com")
        forgot.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("ForgotPassword to close") { forgot.isFinishing }
        assertEquals("Link reset password telah dikirim ke siti.agen@example.com", ShadowToast.getTextOfLatestToast())
        assertTrue(server.lastResetLink!!.contains("/reset-password/"))
    }

    @Test
    fun resetLinkSetsTheNewPasswordAndOpensLogin() {
        // The forgot-password request is made with a phone number, which also produces a reset
        // link.
        call("account/forgot_password?email=081234567890")
        val reset = openReset(server.lastResetLink!!)
        waitUntil("the form") { reset.findViewById<View>(R.id.content).visibility == View.VISIBLE }
        type(reset, R.id.newPassword, "barubar")
        type(reset, R.id.retypePassword, "barubaru")
        // The retype field is checked against the new password, so typing the matching new
        // password below clears the error.
        assertEquals("Password tidak cocok", error(reset, R.id.retypePassword))
        type(reset, R.id.newPassword, "barubaru")
        reset.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("Login to open") { reset.isFinishing }
        assertEquals("Reset Password Berhasil", ShadowToast.getTextOfLatestToast())
        follow(reset, Login::class.java)
        // After the reset the new password logs in and the old one is refused.
        assertEquals("0", loginRc("barubaru"))
        assertEquals("1", loginRc("rahasia1"))
    }

    @Test
    fun badLinkOrSpentResetTokenShowsSessionExpired() {
        // A link whose last segment cannot be read shows Session Expired straight away.
        assertTrue(shows(openReset("https://agent.arisan.example/reset-password/bukan-data"), "Session Expired"))

        call("account/forgot_password?email=siti.agen@example.com")
        val link = server.lastResetLink!!
        // The link's last segment is decrypted and treated as JSON. A password field is spliced in
        // after the opening brace, and the result is posted to reset_password, which spends the
        // token before the link is opened.
        val data = Enk.decrypt("YOUR_AES_KEY_HERE", "RandomInitVector", link.substringAfterLast("/"))!!
        call("account/reset_password", data.replace("{", "{\"password\":\"barubaru\","))
        val reset = openReset(link)
        waitUntil("Session Expired") { shows(reset, "Session Expired") }
        // The form content stays hidden when the token has already been used.
        assertTrue(reset.findViewById<View>(R.id.content).visibility != View.VISIBLE)
    }

    @Test
    fun accountSheetChangesPasswordThenLoginTakesOnlyTheNewOne() {
        val (home, sheet) = openAccount()
        sheet.findViewById<View>(R.id.btnChangePassword).performClick()
        val change = follow(home, ChangePassword::class.java)
        type(change, R.id.oldPassword, "rahasia1")
        // A short new password is typed first and corrected after the retype field, so the final
        // check runs on matching values.
        type(change, R.id.newPassword, "barubar")
        type(change, R.id.retypePassword, "barubaru")
        type(change, R.id.newPassword, "barubaru")
        change.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("Login to open") { change.isFinishing }
        follow(change, Login::class.java)
        // Changing the password clears the stored token and sends the user back to Login.
        assertNull(Session(app).token())
        assertEquals("0", loginRc("barubaru"))
        assertEquals("1", loginRc("rahasia1"))
    }

    @Test
    fun logoutClearsTheSessionAndARestartLandsOnLogin() {
        val (home, sheet) = openAccount()
        sheet.findViewById<View>(R.id.btnLogout).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Login::class.java.name, intent.component!!.className)
        // The flags must be exactly CLEAR_TASK and NEW_TASK, so no earlier screen stays under
        // Login.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertNull(Session(app).user())
        startLogin()
    }
}
