/*
 * Handles a password-reset link: initData takes the path segment after "/reset-password/" from the
 * incoming intent URI, decrypts it with Enk and parses it into ForgotData. checkToken then asks
 * the server whether that token is still valid. Only on success does init show the form and attach
 * live validation to both password fields. Submit runs validate and then sendData, which posts
 * email, new password and token and returns to Login on success. Failures along the way are shown
 * through errorLayout.screenInfo.
 */
package com.dalderex.agentapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.Enk
import com.dalderex.agentapp.message.ForgotData
import com.dalderex.agentapp.message.ResetPasswordMsg
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.util.text
import com.dalderex.agentapp.view.ProgressView
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.util.TextWatcherValidation
import com.google.gson.Gson
import kotlinx.android.synthetic.main.reset_password.*

class ResetPassword : AppCompatActivity() {
    // Form and loader start hidden and errorLayout is cleared, so what appears next depends only
    // on the outcome of initData and checkToken.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        errorLayout.removeAllViews()
        content.visibility = View.GONE
        loader.visibility = View.GONE
        initData()
    }

    // Runs only from checkToken's success branch, and it is the only place the form becomes
    // visible and submit gets wired.
    fun init(dataForgot: ForgotData){
        content.visibility = View.VISIBLE

        // The callback gets true when the field passes the ANY rule. When the new password is
        // valid and both fields now match, the retype error is also cleared, so fixing either
        // field can remove a mismatch message.
        newPassword.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.ANY) {
            if(it){
                newPassword.isErrorEnabled = false
                if(newPassword.text == retypePassword.text){
                    retypePassword.isErrorEnabled = false
                }
            }else{
                newPassword.isErrorEnabled = true
                newPassword.error = newPassword.hint.toString() + " " + getString(R.string.mandatory_field)
            }
        })
        // An invalid retype and a mismatched retype both show the same mismatch message.
        retypePassword.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.ANY) {
            if(it){
                if(newPassword.text == retypePassword.text){
                    retypePassword.isErrorEnabled = false
                }else{
                    retypePassword.isErrorEnabled = true
                    retypePassword.error = "Password tidak cocok"
                }
            }else{
                retypePassword.isErrorEnabled = true
                retypePassword.error = "Password tidak cocok"
            }
        })

        btnSubmit.setOnClickListener {
            if(validate()){
                sendData(dataForgot)
            }
        }
    }

    // Sends the retyped text, which validate has already required to equal the new password. The
    // modal ProgressView is dismissed in the callback before the result is checked.
    private fun sendData(dataForgot: ForgotData) {
        val reset = ResetPasswordMsg(dataForgot.email,retypePassword.text,dataForgot.token)
        val loader = ProgressView(this).open()

        CommonUtil.log("AGENT","Reset Request")
        apiManager.doPost(Path.AGENT.ACCOUNT_RESET_PASSWORD,
            Gson().toJson(reset),
            ApiSubs(String::class.java,{
                loader.dismiss()
                // On success a toast is shown, Login is started in a fresh task and this screen
                // finishes.
                if(it.rc == Constant.SUCCESS){
                    Toast.makeText(this,"Reset Password Berhasil",Toast.LENGTH_LONG).show()
                    val intent = Intent(this, Login::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }else{
                    // Any other rc shows the server's rm message on container.
                    showInfo(container,it.rm!!)
                }
            }))
    }

    // The reset link carries the encrypted user data in its path
    private fun initData() {
        // Each failure (no URI, no path, empty payload, null decrypt result or null parse) ends on
        // the same "Session Expired" screen. For example, the path "/reset-password/abc" yields
        // the payload "abc".
        val uri = intent.data
        if (uri != null) {
            CommonUtil.log("AGENT","URL : $uri")
            CommonUtil.log("AGENT","PATH : ${uri.path}")
            val path = uri.path
            if (path != null) {
                val content = path.replace("/reset-password/","")
                CommonUtil.log("AGENT","DATA : $content")
                if(content.isNotEmpty()){
                    val js = Enk.decrypt("YOUR_AES_KEY_HERE", "RandomInitVector", content)
                    if(js!=null){
                        CommonUtil.log("AGENT","DATA USER : $js")
                        val data = Gson().fromJson(js, ForgotData::class.java)
                        if(data!=null){
                            checkToken(data)
                        }else{
                            errorLayout.screenInfo(this,"Session Expired")
                        }
                    }else{
                        errorLayout.screenInfo(this,"Session Expired")
                    }
                }else{
                    errorLayout.screenInfo(this,"Session Expired")
                }
            }else{
                errorLayout.screenInfo(this,"Session Expired")
            }
        }else{
            errorLayout.screenInfo(this,"Session Expired")
        }
    }

    // The token is appended to the check path. FAILED means the token is no longer valid and shows
    // "Session Expired". Any other non-success rc is treated as a connection problem, and that
    // screen's retry calls checkToken again with the same data.
    fun checkToken(dataForgot: ForgotData){
        loader.visibility = View.VISIBLE
        apiManager.doGet(Path.AGENT.ACCOUNT_CHECK_TOKEN_FORGOT+dataForgot.token,
            ApiSubs(String::class.java,{
                loader.visibility = View.GONE

                if(it.rc == Constant.SUCCESS){
                    init(dataForgot)
                }else if(it.rc == Constant.FAILED){
                    errorLayout.screenInfo(this,"Session Expired")
                }else{
                    errorLayout.screenInfo(this, R.layout.error_no_connection){
                        checkToken(dataForgot)
                    }
                }
            }))
    }

    // Checks run in order: new password not empty, then both fields equal, then any error the
    // watchers still flag. For example, "abc" and "abd" fail the second check and set the mismatch
    // error.
    private fun validate(): Boolean{
        if(newPassword.text.isEmpty()){
            newPassword.error = newPassword.hint.toString() + " " + getString(R.string.mandatory_field)
            newPassword.isErrorEnabled = true
            return false
        }else if(newPassword.text != retypePassword.text){
            retypePassword.error = "Password tidak cocok"
            retypePassword.isErrorEnabled = true
            return false
        }else if(newPassword.isErrorEnabled || retypePassword.isErrorEnabled){
            return false
        }
        return true
    }
}
