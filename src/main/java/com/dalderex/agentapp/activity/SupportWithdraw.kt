/*
 * Shows the agent's support bank account and lets them withdraw part of their available balance in
 * fixed steps, confirming with their password before sending. onCreate calls getData, which
 * fetches the account and either builds the screen through initView or shows a retry screen that
 * calls getData again. The request button opens showConfirm; a valid password there goes to
 * validatePassword, and only a success from the server calls sendData, which returns RESULT_OK and
 * closes the activity. selectedValue and maxWithdraw are shared by the step buttons and sendData,
 * and dialogConfirm is created in showConfirm before validatePassword uses it.
 */
package com.dalderex.agentapp.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.SupportRekening
import com.dalderex.agentapp.message.SupportSummary
import com.dalderex.agentapp.message.ValidatePasswordReqMsg
import com.dalderex.agentapp.message.WithdrawReqMsg
import com.dalderex.agentapp.util.Session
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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.bonus_withdraw.*

class SupportWithdraw : AppCompatActivity() {

    // Amount that will be sent; the step buttons change it and sendData reads it.
    private var selectedValue: Long = 0
    private var bonusValue: Long = 0
    // Upper limit for btnAdd and btnAll, taken from the summary's available balance in initView.
    private var maxWithdraw: Long = 0
    // Both the starting amount and the size of each add or remove step.
    private val minWithdraw: Long = 50000L
    private lateinit var session: Session
    private lateinit var dialogConfirm: BottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.bonus_withdraw)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        session = Session(this)

        getData()
    }

    private fun getData() {
        // Removes any earlier retry screen so repeated retries do not stack error views.
        errorLayout.removeAllViews()
        content.visibility = View.GONE
        loader.visibility = View.VISIBLE
        apiManager(this).doGet(session.token()!!, Path.AGENT.SUPPORT_MY_REKENING, ApiSubs(SupportRekening::class.java) {
            // The loader is hidden on every response; on failure showError then places the retry
            // screen in errorLayout.
            loader.visibility = View.GONE
            content.visibility = View.VISIBLE
            if (it.rc == Constant.SUCCESS) {
                if (it.data != null) {
                    initView(it.data!!)
                } else {
                    showError()
                }
            } else {
                showError()
            }
        })
    }

    private fun initView(rekening: SupportRekening) {
        namaBank.text = rekening.namaBank
        noRekening.text = rekening.noRekening
        atasNama.text = rekening.atasNama
        // The launching intent must carry a SupportSummary under "summary", or this cast throws.
        with(intent.getSerializableExtra("summary") as SupportSummary) {
            bonusValue = available.toLong()
            maxWithdraw = available.toLong()
        }
        // The amount starts at the minimum each time the account loads.
        selectedValue = minWithdraw
        textNominal.text = CommonUtil.nominalFormatPlain(bonusValue)
        nominal.text = CommonUtil.nominalFormatPlain(minWithdraw)
        btnReset.setOnClickListener {
            selectedValue = minWithdraw
            nominal.text = CommonUtil.nominalFormatPlain(minWithdraw)
        }
        btnAll.setOnClickListener {
            selectedValue = maxWithdraw
            nominal.text = CommonUtil.nominalFormatPlain(maxWithdraw)
        }
        // Steps of minWithdraw, kept between minWithdraw and maxWithdraw
        btnRemove.setOnClickListener {
            // With maxWithdraw 175000 the amount can go down from 175000 to 125000 and 75000, then
            // stops because 25000 is below the minimum.
            if (selectedValue != minWithdraw && selectedValue - minWithdraw >= minWithdraw) {
                selectedValue -= minWithdraw
                nominal.text = CommonUtil.nominalFormatPlain(selectedValue)
            }
        }
        btnAdd.setOnClickListener {
            // With maxWithdraw 175000 the amount can go up from 50000 to 100000 and 150000, then
            // stops because 200000 is above the limit.
            if (selectedValue != maxWithdraw && selectedValue + minWithdraw <= maxWithdraw) {
                selectedValue += minWithdraw
                nominal.text = CommonUtil.nominalFormatPlain(selectedValue)
            }
        }
        btnCancel.setOnClickListener {
            finish()
        }
        btnReq.setOnClickListener {
            showConfirm(rekening)
        }
    }

    private fun sendData(rekening: SupportRekening) {
        // The account fields are copied from the account loaded in getData, and the amount is sent
        // as a whole-number string.
        val req = WithdrawReqMsg(
            nominal = selectedValue.toInt().toString(),
            bank = rekening.namaBank,
            noRekening = rekening.noRekening,
            atasNama = rekening.atasNama
        )
        val loader = ProgressView(this).open()
        apiManager(this).doPost(session.token()!!, Path.AGENT.SUPPORT_WITHDRAW, Gson().toJson(req), ApiSubs(String::class.java) {
            loader.dismiss()
            if (it.rc == Constant.SUCCESS) {
                Toast.makeText(this, it.rm, Toast.LENGTH_LONG).show()
                val returnIntent = Intent()
                // Tells the caller the withdrawal went through, so it can react to RESULT_OK.
                setResult(RESULT_OK, returnIntent)
                finish()
            } else {
                // On failure the activity stays open and the server's message is shown in the
                // container.
                showInfo(this, container, it.rm!!)
            }
        })
    }

    private fun showError() {
        // The retry action reloads the account through getData.
        screenInfo(errorLayout, this, R.layout.error_no_connection) {
            getData()
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showConfirm(rekening: SupportRekening) {
        val view = layoutInflater.inflate(R.layout.confirmation_withdraw, null)
        dialogConfirm = BottomSheetDialog(this)
        dialogConfirm.setContentView(view)

        val progressBar = dialogConfirm.findViewById<ProgressBar>(R.id.loader)
        // The progress bar starts hidden; the request button uses its visibility as a busy flag.
        progressBar?.visibility = View.GONE

        val password = dialogConfirm.findViewById<TextInputLayout>(R.id.password)
        // The watcher turns the field's error on or off as the user types, and validate later
        // reads that state.
        password?.editText?.addTextChangedListener(TextWatcherValidation(TextWatcherValidation.PASSWORD) {
            if (it) {
                password.isErrorEnabled = false
            } else {
                password.isErrorEnabled = true
                password.error = "${password.hint} ${getString(R.string.password_field)}"
            }
        })

        val btnCancel = dialogConfirm.findViewById<MaterialButton>(R.id.btnCancel)
        btnCancel?.setOnClickListener {
            dialogConfirm.dismiss()
        }

        val btnReq = dialogConfirm.findViewById<MaterialButton>(R.id.btnReq)
        btnReq?.setOnClickListener {
            // Taps while the password check runs are ignored, so only one check can send the
            // withdrawal.
            if (progressBar?.visibility != View.VISIBLE && validate(password!!)) {
                progressBar?.visibility = View.VISIBLE
                // The typed password goes to the server; the withdrawal is sent only after the
                // server accepts it.
                validatePassword(progressBar!!, ValidatePasswordReqMsg(text(password)), rekening)
            }
        }

        dialogConfirm.show()
    }

    private fun validatePassword(
        progressBar: ProgressBar,
        request: ValidatePasswordReqMsg,
        rekening: SupportRekening
    ) {
        progressBar.visibility = View.VISIBLE
        apiManager(this).doPost(session.token()!!, Path.AGENT.ACCOUNT_VALIDATE_PASSWORD, Gson().toJson(request), ApiSubs(String::class.java) {
            // Hiding the bar lets the request button accept taps again after a rejected password.
            progressBar.visibility = View.GONE
            if (it.rc == Constant.SUCCESS) {
                // The dialog is closed before the withdrawal is sent.
                dialogConfirm.dismiss()
                sendData(rekening)
            } else {
                Toast.makeText(this, it.rm!!, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun validate(password: TextInputLayout): Boolean {
        val pass = text(password)
        // Passwords shorter than 5 characters are rejected here before any request is made.
        if (pass.length < 5) {
            password.error = "${password.hint} ${getString(R.string.password_field)}"
            password.isErrorEnabled = true
            return false
        }

        // Longer passwords still fail if the text watcher has marked the field as invalid.
        return !password.isErrorEnabled
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
