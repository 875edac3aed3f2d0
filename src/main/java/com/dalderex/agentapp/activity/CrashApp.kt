/*
 * Shows a crash screen from the app_crash layout, and its OK button simply closes this activity.
 */
package com.dalderex.agentapp.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalderex.agentapp.R
import kotlinx.android.synthetic.main.app_crash.*

class CrashApp: AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_crash)
        btnOk.setOnClickListener {
            finish()
        }
    }
}
