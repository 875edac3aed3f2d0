/*
 * Bottom sheet for the LoginRespMsg handed to newInstance, which stores it in the arguments under
 * "user". onCreateView reads it back, fills the name and the two ID lines, and wires two buttons.
 * Change password closes the sheet and opens ChangePassword. Logout clears the Session and starts
 * Login in a cleared task.
 */
package com.dalderex.agentapp.content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalderex.agentapp.R
import com.dalderex.agentapp.activity.ChangePassword
import com.dalderex.agentapp.activity.Login
import com.dalderex.agentapp.message.LoginRespMsg
import com.dalderex.agentapp.util.Session
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The signed-in agent, with change password and logout.
 */
class Account : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.account, container, false)
        // A null from missing arguments makes this cast throw, so the fragment must be created
        // through newInstance.
        val user = arguments?.getSerializable("user") as LoginRespMsg

        view.findViewById<TextView>(R.id.name).text = user.nama
        view.findViewById<TextView>(R.id.idMember).text = "ID Member : ${user.idMember}"
        view.findViewById<TextView>(R.id.idSupport).text = "ID Support : ${user.idSupport}"

        view.findViewById<View>(R.id.btnChangePassword).setOnClickListener {
            dismiss()
            startActivity(Intent(context, ChangePassword::class.java))
        }
        view.findViewById<View>(R.id.btnLogout).setOnClickListener {
            // The Session is cleared before Login starts, so the login screen finds no stored
            // user.
            Session(requireContext()).clear()
            val intent = Intent(context, Login::class.java).apply {
                // CLEAR_TASK only takes effect together with NEW_TASK; together they leave Login
                // as the only screen in the task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        }
        return view
    }

    companion object {
        /**
         * The key here must match the one read back in onCreateView.
         */
        fun newInstance(user: LoginRespMsg) = Account().apply {
            arguments = Bundle().apply { putSerializable("user", user) }
        }
    }
}
