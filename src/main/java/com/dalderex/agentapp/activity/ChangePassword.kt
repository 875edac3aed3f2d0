/*
 * Lets a signed-in agent change the account password, then forces a fresh login. Three text
 * watchers show or clear each field's error as the user types, and the retype field's error
 * depends on both new-password fields. Submit runs validate(), which repeats the length and match
 * checks and refuses while any field still shows an error. Only then does sendData() post the old
 * and new passwords with the session token. A successful reply clears the session and restarts the
 * task at Login, while any other reply is shown on this screen.
 */
package com.dalderex.agentapp.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.ChangePasswordReqMsg
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.util.text
import com.dalderex.agentapp.view.ProgressView
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.util.TextWatcherValidation
import com.google.gson.Gson
import kotlinx.android.synthetic.main.change_password.*

class ChangePassword : AppCompatActivity(){
    // Assigned in onCreate before any listener can fire, and read by sendData() for the request
    // token.
    private lateinit var session: Session

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        session = Session(this)
        btnCancel.setOnClickListener {
            finish()
        }

        oldPassword.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.PASSWORD){ isOk ->
            if(isOk){
                oldPassword.isErrorEnabled = false
            }else{
                oldPassword.isErrorEnabled = true
                oldPassword.error = oldPassword.hint.toString()+" "+getString(R.string.password_field)
            }
        })

        newPassword.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.PASSWORD){ isOk ->
            if(isOk){
                newPassword.isErrorEnabled = false
                // The retype watcher runs only when the retype field is edited, so a match reached
                // by fixing the new password clears the retype error here.
                if(newPassword.text().equals(retypePassword.text())){
                    retypePassword.isErrorEnabled = false
                }
            }else{
                newPassword.isErrorEnabled = true
                newPassword.error = newPassword.hint.toString()+" "+getString(R.string.password_field)
            }
        })

        retypePassword.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.PASSWORD){ isOk ->
            if(isOk){
                // The match is rechecked when either password field changes.
                if(newPassword.text().equals(retypePassword.text())){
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
                sendData()
            }
        }
    }

    private fun sendData() {
        val oldPass = oldPassword.text()
        // Taken from the retype field, which validate() has already required to equal the new
        // password.
        val newPass = retypePassword.text()
        val msg = ChangePasswordReqMsg(oldPass, newPass)
        val loader = ProgressView(this).open()
        // The loader is closed first so it goes away on both success and failure.
        apiManager(this).doPost<String>(session.token()!!, Path.AGENT.ACCOUNT_CHANGE_PASSWORD, Gson().toJson(msg), ApiSubs(String::class.java) { result->
            loader.dismiss()
            if(result.rc == Constant.SUCCESS){
                Toast.makeText(this, result.rm, Toast.LENGTH_LONG).show()
                // Clearing the session and clearing the task means Login becomes the only
                // activity, and Back cannot return to screens that used the old credentials.
                Session(this).clear()
                val intent = Intent(this, Login::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
            }else{
                // Any non-success code leaves the user on this screen with the server's message.
                showInfo(this, container, result.rm!!)
            }
        })
    }

    private fun validate(): Boolean {
        // Five characters is the minimum: a four-character old password stops at this branch and
        // marks only that field, so the user fixes one error at a time.
        return if(oldPassword.text().length < 5){
            oldPassword.error = oldPassword.hint.toString()+" "+getString(R.string.password_field)
            oldPassword.isErrorEnabled = true
            false
        }else if(newPassword.text().length < 5){
            newPassword.error = newPassword.hint.toString()+" "+getString(R.string.password_field)
            newPassword.isErrorEnabled = true
            false
        }else if(!newPassword.text().equals(retypePassword.text())){
            retypePassword.error = "Password tidak cocok"
            retypePassword.isErrorEnabled = true
            false
        }else !oldPassword.isErrorEnabled && !newPassword.isErrorEnabled && !retypePassword.isErrorEnabled
    }


}
