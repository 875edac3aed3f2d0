/*
 * Blocking dialog on the progress_dialog layout with a transparent window. Back press and outside
 * taps cannot close it, so the caller must dismiss it in code.
 */
package com.dalderex.agentapp.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.dalderex.agentapp.R

@SuppressLint("StaticFieldLeak")
class ProgressView(context : Context) : Dialog(context) {

	init {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.progress_dialog)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		setCancelable(false)
		setCanceledOnTouchOutside(false)
	}

	/**
	 * Returns the shown dialog so the caller can keep it and dismiss it later.
	 */
	fun open() : ProgressView {
		show()
		return this
	}
}
