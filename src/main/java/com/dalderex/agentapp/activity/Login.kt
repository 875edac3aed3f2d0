/*
 * Runs the agent login screen, checking the email or phone and password fields as the user types
 * and again when Login is tapped. A tap passes validate, then a worker thread deletes the Firebase
 * instance ID and asks for a new token. The token callback hands the request to sendData, which
 * posts it as JSON. On success, sendData replaces the stored session and opens Home. The progress
 * dialog opened on the tap is passed down this chain, and every path ends by dismissing it.
 */
package com.dalderex.agentapp.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.LoginReqMsg
import com.dalderex.agentapp.message.LoginRespMsg
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.view.ProgressView
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.message.ResponseMsg
import com.dalderex.common.util.ActionSpan
import com.dalderex.common.util.Spanny
import com.dalderex.common.util.TextWatcherValidation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import java.io.IOException

class Login : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        // The watcher's callback gets a Boolean: true clears the field's error and false shows the
        // format message. Because the error-enabled flag is read again on the Login tap, this
        // watcher also decides whether a tap goes ahead.
        findViewById<TextInputLayout>(R.id.email).editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.EMAIL_PHONE) {
            if (it) {
                findViewById<TextInputLayout>(R.id.email).isErrorEnabled = false
            } else {
                findViewById<TextInputLayout>(R.id.email).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.email).error = getString(R.string.email_phone_format)
            }
        })

        // The password watcher follows the same pattern and builds its message from the field hint
        // plus a fixed suffix.
        findViewById<TextInputLayout>(R.id.password).editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.PASSWORD){
            if (it) {
                findViewById<TextInputLayout>(R.id.password).isErrorEnabled = false
            } else {
                findViewById<TextInputLayout>(R.id.password).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.password).error = "${findViewById<TextInputLayout>(R.id.password).hint} ${getString(R.string.password_field)}"
            }
        })

        // Builds the consent text from plain pieces and two tappable pieces, each of which opens a
        // page in an external viewer.
        val policy = Spanny("By logging in you agree to our ")
        policy.append("Privacy Policy", ActionSpan(this, R.color.span_text_selector, R.font.roboto_medium, tag = "", clickListener = {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/info/privacy_policy.html")))
        }))
        policy.append(" and ")
        policy.append("Terms of Services.", ActionSpan(this, R.color.span_text_selector, R.font.roboto_medium, tag = "", clickListener = {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/info/term_of_service.html")))
        }))

        // LinkMovementMethod passes touches to the spans so their click listeners fire, and the
        // transparent highlight hides the tap background.
        findViewById<AppCompatTextView>(R.id.textPrivacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.textPrivacy).highlightColor = Color.TRANSPARENT
        findViewById<AppCompatTextView>(R.id.textPrivacy).text = policy

        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // validate runs first and sets its own error flags. Short-circuiting skips the
                // flag comparison when validate fails, and the request goes ahead only when both
                // fields have the same error-enabled state.
                if (validate() && (findViewById<TextInputLayout>(R.id.email).isErrorEnabled == findViewById<TextInputLayout>(R.id.password).isErrorEnabled)) {
                    val loading = ProgressView(this@Login).open()
                    // deleteInstanceId is a blocking call, so the token reset runs on its own
                    // thread and not on the main thread.
                    val regThread = Thread(object : Runnable {
                        override fun run() {
                            // Reset Firebase token; offline this fails, and the error is shown
                            // instead of logging in.
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId()
                            } catch (e: IOException) {
                                // Dialog and snackbar work has to happen on the UI thread, so the
                                // failure is handed back there.
                                runOnUiThread {
                                    loading.dismiss()
                                    showInfo(this@Login, findViewById(R.id.container), e.message ?: e.toString())
                                }
                                // Ending run here means neither the request nor the token fetch
                                // happens after a failed reset.
                                return
                            }
                            // Built only after the reset succeeds; if editText were null, the safe
                            // call would give the string "null" rather than failing.
                            val loginReq = LoginReqMsg(findViewById<TextInputLayout>(R.id.email).editText?.text.toString(), findViewById<TextInputLayout>(R.id.password).editText?.text.toString())

                            // Fetch a fresh token to send along with the login request
                            // Play Services delivers this callback on the main thread, so sendData
                            // and the dialog calls below run there.
                            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                                override fun onComplete(task: Task<InstanceIdResult>) {
                                    if (task.isSuccessful) {
                                        CommonUtil.log("AGENT", "Firebase Token : " + task.result?.token)
                                        // The token is null when the task has no result, and the
                                        // request is then sent with a null token.
                                        loginReq.fcmToken = task.result?.token
                                        sendData(loginReq, loading)
                                    } else {
                                        // On a failed token task, the dialog is dismissed and the
                                        // request is never sent.
                                        loading.dismiss()
                                        CommonUtil.log("AGENT", "FirebaseInstanceId : " + task.exception)
                                        showInfo(this@Login, findViewById(R.id.container), task.exception?.message ?: "${task.exception}")
                                    }
                                }
                            })
                        }
                    })
                    regThread.start()
                }
            }
        })

        findViewById<MaterialButton>(R.id.btnForgot).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@Login, ForgotPassword::class.java))
            }
        })
    }

    /**
     * Serializes loginReq with Gson and posts it to the login path. The callback dismisses the
     * dialog first so it closes on every outcome, then branches on the response code.
     */
    fun sendData(loginReq: LoginReqMsg, loading: ProgressView) {
        CommonUtil.log("AGENT", "Login Request : " + loginReq)

        apiManager(this).doPost(Path.LOGIN, Gson().toJson(loginReq), ApiSubs(LoginRespMsg::class.java, { response: ResponseMsg<LoginRespMsg> ->
            loading.dismiss()
            if (response.rc == Constant.SUCCESS) {
                // OK
                CommonUtil.log("AGENT", "Login Response : " + response.data)

                if (response.data != null) {
                    // Clearing before create keeps no values from an earlier session in the new
                    // one.
                    Session(this@Login).clear().create(response.data!!)

                    startActivity(Intent(this@Login, Home::class.java))
                    // finish removes Login from the back stack, so Back from Home does not return
                    // here.
                    finish()
                } else {
                    // A success code without data is treated like a failure and shows the response
                    // message.
                    showInfo(this@Login, findViewById(R.id.container), response.rm!!)
                }
            } else {
                showInfo(this@Login, findViewById(R.id.container), response.rm!!)
            }
        }))
    }

    /**
     * Checks the fields in order and stops at the first failure, so an empty email leaves the
     * password unchecked. A password must have at least 5 characters: "abcd" (4) fails and "abcde"
     * passes. Only failures set errors; a pass leaves the flags as the watchers last set them.
     */
    fun validate(): Boolean {
        return when {
            findViewById<TextInputLayout>(R.id.email).editText?.text.toString().isEmpty() -> {
                findViewById<TextInputLayout>(R.id.email).error = "${findViewById<TextInputLayout>(R.id.email).hint} ${getString(R.string.mandatory_field)}"
                findViewById<TextInputLayout>(R.id.email).isErrorEnabled = true
                false
            }

            findViewById<TextInputLayout>(R.id.password).editText?.text.toString().length < 5 -> {
                findViewById<TextInputLayout>(R.id.password).error = "${findViewById<TextInputLayout>(R.id.password).hint} ${getString(R.string.password_field)}"
                findViewById<TextInputLayout>(R.id.password).isErrorEnabled = true
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * Only logs; the new intent is not stored, so getIntent still returns the intent that started
     * the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        CommonUtil.log("AGENT", "onNewIntent...")
    }

    override fun onResume() {
        super.onResume()
        CommonUtil.log("AGENT", "onResume...")

        // Each resume rebuilds the consent text with its own link targets and overwrites the text
        // set in onCreate. Since onResume always follows onCreate, these are the links the user
        // actually sees.
        if (findViewById<AppCompatTextView>(R.id.textPrivacy) != null) {
            findViewById<AppCompatTextView>(R.id.textPrivacy).movementMethod = LinkMovementMethod.getInstance()
            findViewById<AppCompatTextView>(R.id.textPrivacy).highlightColor = Color.TRANSPARENT

            val policy = Spanny("By logging in you agree to our ")
            policy.append("Privacy Policy", ActionSpan(this, R.color.span_text_selector, R.font.roboto_medium, tag = "", clickListener = {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://club.example/privacy_policy.html")))
            }))
            // The same piece order as in onCreate gives the same visible sentence.
            policy.append(" and ")
            policy.append("Terms of Services.", ActionSpan(this, R.color.span_text_selector, R.font.roboto_medium, tag = "", clickListener = {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://club.example/term_of_service.html")))
            }))

            // The movement method and highlight are set again after the text is replaced, matching
            // the setup in onCreate.
            findViewById<AppCompatTextView>(R.id.textPrivacy).movementMethod = LinkMovementMethod.getInstance()
            findViewById<AppCompatTextView>(R.id.textPrivacy).highlightColor = Color.TRANSPARENT
            findViewById<AppCompatTextView>(R.id.textPrivacy).text = policy
        }
    }
}
