/*
 * Collects a new referral's name, email, phone and referrer code, with the support code prefilled
 * from the session user, and submits them after a confirmation step. Text watchers switch each
 * field's error state as the user types, and validate reads those flags after its own emptiness
 * checks. Continue looks up the referrer with a GET unless the cached Referrer already matches the
 * code. A successful lookup opens a bottom-sheet summary, whose submit button posts the request as
 * JSON and finishes the activity on success. Failures show the server message in container.
 */
package com.dalderex.agentapp.activity

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.AddReferralReqMsg
import com.dalderex.agentapp.message.Referrer
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.clear
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.util.text
import com.dalderex.agentapp.view.ProgressView
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.util.TextWatcherValidation
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import kotlinx.android.synthetic.main.add_referral.*

class AddReferral : AppCompatActivity() {

    // Referrer from the last successful lookup, kept so that pressing Continue again with the same
    // code skips the network call.
    private var dataReferrer: Referrer? = null

    private lateinit var session: Session
    // Set again by each showConfirm call; the cancel button and sendRequest dismiss whichever
    // dialog was built last, so they depend on showConfirm having run.
    private lateinit var dialogConfirm: BottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_referral)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        session = Session(this)

        supportCode.editText?.setText(session.user()?.idSupport)

        // The error flag set here is what validate later reads; an untouched field never fires the
        // watcher, so validate's emptiness checks catch those.
        name.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.ANY) {
            if (it) name.isErrorEnabled = false
            else {
                name.isErrorEnabled = true
                name.error = "${name.hint} ${getString(R.string.mandatory_field)}"
            }
        })

        email.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.EMAIL) {
            if (it) email.isErrorEnabled = false
            else {
                email.isErrorEnabled = true
                email.error = getString(R.string.email_format)
            }
        })

        phone.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.PHONE) {
            if (it) phone.isErrorEnabled = false
            else {
                phone.isErrorEnabled = true
                phone.error = getString(R.string.phone_format)
            }
        })

        referrerCode.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.ANY) {
            if (it) referrerCode.isErrorEnabled = false
            else {
                referrerCode.isErrorEnabled = true
                referrerCode.error = "${referrerCode.hint} ${getString(R.string.mandatory_field)}"
            }
        })

        btnContinue.setOnClickListener {
            if (validate()) {
                // The support code sent comes from the session user, not from the supportCode
                // field's text.
                val dataMsg = AddReferralReqMsg(
                    text(name), text(email), text(phone),
                    text(referrerCode), session.user()?.idSupport
                )
                CommonUtil.log("AGENT", dataMsg.toString())
                if (dataReferrer != null) {
                    // Skip the lookup when the code matches the referrer already fetched
                    val idReferrer = dataReferrer?.idReferrer
                    // The codes are compared as integers, so a cached idReferrer of 7 and a typed
                    // "007" match and open the confirmation directly.
                    if (idReferrer != null && idReferrer.toInt() == text(referrerCode).toInt()) showConfirm(
                        dataMsg,
                        dataReferrer!!
                    )
                    else checkReferrer(dataMsg)
                }
                else checkReferrer(dataMsg)
            }
        }
    }

    private fun checkReferrer(dataMsg: AddReferralReqMsg) {
        // The callback dismisses the progress view before handling any outcome.
        val progress = ProgressView(this).open()

        apiManager(this).doGet(
            session.token()!!,
            Path.AGENT.SUPPORT_REFERRER + "referrer=${Uri.encode(dataMsg.referrerCode)}&support=${session.user()?.idSupport}",
            ApiSubs(Referrer::class.java) { resp ->
                progress.dismiss()
                if (resp.rc.equals(Constant.SUCCESS)) {
                    // A success code with no data is treated like a failure and shows the server
                    // message.
                    if (resp.data != null) {
                        // Caching here lets a later Continue with the same code skip this request.
                        dataReferrer = resp.data
                        showConfirm(dataMsg, resp.data!!)
                    } else showInfo(container, resp.rm!!)
                } else showInfo(container, resp.rm!!)
            })
    }

    // Checks emptiness in field order and marks only the first empty field; for example, with name
    // filled and email empty, email gets the error and phone is not looked at. Once all fields are
    // filled, any error left enabled by a watcher also returns false.
    private fun validate(): Boolean {
        if (text(name).isEmpty()) {
            name.error = "${name.hint} ${getString(R.string.mandatory_field)}"
            name.isErrorEnabled = true
            return false
        } else if (text(email).isEmpty()) {
            email.error = "${email.hint} ${getString(R.string.mandatory_field)}"
            email.isErrorEnabled = true
            return false
        } else if (text(phone).isEmpty()) {
            phone.error = "${phone.hint} ${getString(R.string.mandatory_field)}"
            phone.isErrorEnabled = true
            return false
        } else if (text(referrerCode).isEmpty()) {
            referrerCode.error = "${referrerCode.hint} ${getString(R.string.mandatory_field)}"
            referrerCode.isErrorEnabled = true
            return false
        } else if (name.isErrorEnabled) {
            return false
        } else if (email.isErrorEnabled) {
            return false
        } else if (phone.isErrorEnabled) {
            return false
        } else if (referrerCode.isErrorEnabled) return false
        return true
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showConfirm(dataMsg: AddReferralReqMsg, data: Referrer) {
        // The view is inflated without a parent because the BottomSheetDialog hosts it through
        // setContentView.
        val view = layoutInflater.inflate(R.layout.confirmation_add_referral, null)
        dialogConfirm = BottomSheetDialog(this).apply {
            setContentView(view)
            findViewById<TextView>(R.id.txtName)?.text = dataMsg.nama
            findViewById<TextView>(R.id.txtEmail)?.text = dataMsg.email
            findViewById<TextView>(R.id.txtPhone)?.text = dataMsg.phone
            // The referrer and support names come from the lookup response, and the codes come
            // from the request message.
            findViewById<TextView>(R.id.txtReferrer)?.text =
                "${data.namaReferrer} (${dataMsg.referrerCode})"
            findViewById<TextView>(R.id.txtSupport)?.text =
                "${data.namaSupport} (${dataMsg.supportCode})"
            // Cancelling keeps dataReferrer, so pressing Continue again with an unchanged code
            // reopens this sheet without a new lookup.
            findViewById<MaterialButton>(R.id.btnBatal)?.setOnClickListener {
                dialogConfirm.dismiss()
            }
            findViewById<MaterialButton>(R.id.btnSubmit)?.setOnClickListener {
                sendRequest(dataMsg)
            }
            show()
        }
    }

    private fun sendRequest(dataMsg: AddReferralReqMsg) {
        // The confirmation closes before the post, and the progress view covers the request.
        dialogConfirm.dismiss()

        val progress = ProgressView(this).open()

        apiManager(this).doPost(
            session.token()!!,
            Path.AGENT.SUPPORT_ADD_REFERRAL,
            Gson().toJson(dataMsg),
            ApiSubs(String::class.java) { resp ->
                progress.dismiss()
                // On success the server message is shown as a toast, every field is cleared and
                // the activity finishes; on failure the form stays filled for another attempt.
                if (resp.rc.equals(Constant.SUCCESS)) {
                    Toast.makeText(this, resp.rm, Toast.LENGTH_LONG).show()
                    name.clear()
                    email.clear()
                    phone.clear()
                    referrerCode.clear()
                    supportCode.clear()
                    finish()
                } else showInfo(container, resp.rm!!)
            })
    }
}
