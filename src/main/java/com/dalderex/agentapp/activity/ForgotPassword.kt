/*
 * Lets a user ask for a password reset by email address or phone number. A text watcher checks the
 * format while the user types and stores the result in the field's error-enabled flag. validate
 * reads that same flag, so a format error blocks the request until the input is fixed. On success
 * the server message is shown in a toast and the screen closes; on any other code the message is
 * shown inside the container.
 */
package com.dalderex.agentapp.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dalderex.agentapp.R
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.util.text
import com.dalderex.agentapp.view.ProgressView
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.util.TextWatcherValidation
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import java.net.URLEncoder

class ForgotPassword: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // When the watcher reports a bad format, the error stays enabled, and validate then
        // refuses to submit.
        findViewById<TextInputLayout>(R.id.email).editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.EMAIL_PHONE) {
            if(it) {
                findViewById<TextInputLayout>(R.id.email).isErrorEnabled = false
            } else {
                findViewById<TextInputLayout>(R.id.email).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.email).error = getString(R.string.email_phone_format)
            }
        })

        findViewById<MaterialButton>(R.id.btnContinue).setOnClickListener {
            if(validate()) {

                // The loader is dismissed in the response callback before either outcome is
                // handled.
                val loader = ProgressView(this).open()
                apiManager().doGet(
                    Path.AGENT.ACCOUNT_FORGOT_PASSWORD + URLEncoder.encode(findViewById<TextInputLayout>(R.id.email).text(), "UTF-8"),
                    ApiSubs(String::class.java, { res ->
                        loader.dismiss()
                        if(res.rc == Constant.SUCCESS) {
                            Toast.makeText(this, res.rm!!, Toast.LENGTH_LONG).show()
                            finish()
                        }
                        else
                            showInfo(findViewById<CoordinatorLayout>(R.id.container), res.rm!!)
                    })
                )
            }
        }
    }

    /**
     * An empty field gets a "<hint> <mandatory text>" error and fails. A non-empty field fails
     * only if the watcher has left its error enabled.
     */
    fun validate(): Boolean {

        var result = true

        if(findViewById<TextInputLayout>(R.id.email).text().isEmpty()) {
            findViewById<TextInputLayout>(R.id.email).error = "${findViewById<TextInputLayout>(R.id.email).hint} ${getString(R.string.mandatory_field)}"
            findViewById<TextInputLayout>(R.id.email).isErrorEnabled = true
            result = false
        } else if(findViewById<TextInputLayout>(R.id.email).isErrorEnabled)
            return false

        return result
    }
}
