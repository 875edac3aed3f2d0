/*
 * Full-screen filter dialog on the filter_view layout that maps three integer codes to chip
 * selections and back again. valD 1 selects referral, valA 1 selects active and 2 selects none,
 * and valP 1 selects terlambat and 2 selects lancar; 0 or any other value leaves that group
 * unselected. Continue dismisses the dialog and passes the recomputed codes to the callback. The
 * toolbar's navigation button closes it without calling back.
 */
package com.dalderex.agentapp.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.Toolbar
import com.dalderex.agentapp.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

@SuppressLint("StaticFieldLeak")
class FilterViewOld(context : Context, valD : Int, valA : Int, valP : Int, private val callback : (Int, Int, Int) -> Unit) : Dialog(context) {

	init {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.filter_view)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		setCancelable(false)
		setCanceledOnTouchOutside(false)

		// Back press and outside taps are disabled above, so this is the only way to leave without
		// applying a selection.
		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			dismiss()
		}

		if (valD == 1) {
			findViewById<ChipGroup>(R.id.downlineGroup).check(R.id.referral)
		}
		if (valA == 1) {
			findViewById<ChipGroup>(R.id.arisanGroup).check(R.id.active)
		} else if (valA == 2) {
			findViewById<ChipGroup>(R.id.arisanGroup).check(R.id.none)
		}
		if (valP == 1) {
			findViewById<ChipGroup>(R.id.pembayaranGroup).check(R.id.terlambat)
		} else if (valP == 2) {
			findViewById<ChipGroup>(R.id.pembayaranGroup).check(R.id.lancar)
		}

		// Reset only clears the selections; nothing reaches the callback until Continue is
		// pressed.
		findViewById<MaterialButton>(R.id.btnReset).setOnClickListener {
			findViewById<ChipGroup>(R.id.downlineGroup).clearCheck()
			findViewById<ChipGroup>(R.id.arisanGroup).clearCheck()
			findViewById<ChipGroup>(R.id.pembayaranGroup).clearCheck()
		}

		findViewById<MaterialButton>(R.id.btnContinue).setOnClickListener {
			val valD = if (findViewById<Chip>(R.id.referral).isChecked) 1 else 0
			val valA = when {
				findViewById<Chip>(R.id.none).isChecked -> 2
				findViewById<Chip>(R.id.active).isChecked -> 1
				else -> 0
			}
			val valP = when {
				// lancar is tested first, so if both payment chips were checked the result is 2.
				findViewById<Chip>(R.id.lancar).isChecked -> 2
				findViewById<Chip>(R.id.terlambat).isChecked -> 1
				else -> 0
			}
			dismiss()
			callback(valD, valA, valP)
		}
	}

	fun open() : FilterViewOld {
		show()
		return this
	}
}
