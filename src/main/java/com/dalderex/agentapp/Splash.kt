/*
 * The splash screen asks the server for version data, then compares it with the installed
 * versionCode. It either offers an update or routes to Login or Home based on the stored session.
 * A failed response, or a successful one with no data, shows the server message rm in a toast and
 * closes the screen.
 */
package com.dalderex.agentapp

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.Login
import com.dalderex.agentapp.message.AppVersion
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.Session
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs

class Splash : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        // The callback gets the parsed AppVersion response, and rc equal to Constant.SUCCESS marks
        // success.
        apiManager(this).doGet(Path.AGENT.CHECK_VERSION, ApiSubs(AppVersion::class.java) { responseMsg ->
            if (responseMsg.rc == Constant.SUCCESS) {
                responseMsg.data?.let {
                    checkVersion(it)
                } ?: run {
                    Toast.makeText(this, responseMsg.rm, Toast.LENGTH_LONG).show()
                    finish()
                }
            } else {
                Toast.makeText(this, responseMsg.rm, Toast.LENGTH_LONG).show()
                finish()
            }
        })
    }

    // Offers an update when the installed version code is older than the server's
    private fun checkVersion(data: AppVersion) {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        // For example, installed 12 against server 13 shows the update dialog, while 13 against 13
        // goes straight to validateApp.
        if (packageInfo.versionCode < data.version) {
            showUpdate(data)

        } else {
            validateApp()
        }
    }

    private fun showUpdate(data: AppVersion) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(Html.fromHtml(data.title))
            .setMessage(Html.fromHtml(data.content))
            .setCancelable(true)

        // With updateFlag 1 there is no CANCEL button, so the user cannot skip to the app from the
        // dialog.
        if (data.updateFlag != 1) {
            alertDialog.setNegativeButton("CANCEL") { dialog, i ->
                dialog.dismiss()
                validateApp()
            }
        }

        // The empty listener only makes the button exist, and its real click handler is attached
        // after show().
        alertDialog.setPositiveButton("UPDATE") { dialog, i -> }
        val dialog = alertDialog.create()
        // A touch outside does nothing, but the back key still cancels because the dialog is
        // cancelable, which runs the listener below.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener {
            // With a forced update, backing out of the dialog closes the splash instead of
            // continuing.
            if (data.updateFlag == 1) {
                finish()
            } else {
                dialog.dismiss()
                validateApp()
            }
        }
        dialog.show()
        // Replaced after show() so the dialog stays open when the store is opened
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun validateApp() {
        val session = Session(this)
        // Both branches call finish() so the splash is not left in the back stack.
        if (session.user() == null) {
            startActivity(Intent(this, Login::class.java))
            finish()

        } else {
            startActivity(Intent(this, Home::class.java))
            finish()
        }
    }
}
