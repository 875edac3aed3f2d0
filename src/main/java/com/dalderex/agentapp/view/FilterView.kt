/*
 * Full-screen filter dialog that preselects chips from three integer codes and, on Continue, reads
 * the chips back into the same codes and passes them to the callback. Each code uses 0 for no
 * selection: valD 1 is referral, valA 1 is active and 2 is none, and valP 1 is sudahBayar and 2 is
 * belumBayar. The tagihanContent section holds the payment chips and is shown only while active is
 * checked. Back press and outside taps are ignored, so only the toolbar, which skips the callback,
 * or Continue closes the dialog.
 */
package com.dalderex.agentapp.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.dalderex.agentapp.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

@SuppressLint("StaticFieldLeak")
class FilterView(context : Context, valD : Int, valA : Int, valP : Int, private val callback : (Int, Int, Int) -> Unit) : Dialog(context) {

	init {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.filter_view)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		setCancelable(false)
		setCanceledOnTouchOutside(false)

		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			dismiss()
		}

		if (valD == 1) {
			findViewById<ChipGroup>(R.id.downlineGroup).check(R.id.referral)
		}
		// The section is hidden by default so that any valA other than 1 starts collapsed. The
		// active chip's listener is attached further down, so this first state has to be set by
		// hand.
		findViewById<LinearLayout>(R.id.tagihanContent).visibility = View.GONE
		if (valA == 1) {
			findViewById<ChipGroup>(R.id.arisanGroup).check(R.id.active)
			findViewById<LinearLayout>(R.id.tagihanContent).visibility = View.VISIBLE
		} else if (valA == 2) {
			findViewById<ChipGroup>(R.id.arisanGroup).check(R.id.none)
			findViewById<LinearLayout>(R.id.tagihanContent).visibility = View.GONE
		}
		if (valP == 1) {
			findViewById<ChipGroup>(R.id.tagihanGroup).check(R.id.sudahBayar)
		} else if (valP == 2) {
			findViewById<ChipGroup>(R.id.tagihanGroup).check(R.id.belumBayar)
		}

		findViewById<MaterialButton>(R.id.btnReset).setOnClickListener {
			findViewById<ChipGroup>(R.id.downlineGroup).clearCheck()
			findViewById<ChipGroup>(R.id.arisanGroup).clearCheck()
			findViewById<ChipGroup>(R.id.tagihanGroup).clearCheck()
		}

		findViewById<Chip>(R.id.active).setOnCheckedChangeListener { _, isChecked ->
			if (isChecked) {
				findViewById<LinearLayout>(R.id.tagihanContent).visibility = View.VISIBLE
			} else {
				// Unchecking active also clears both payment chips, so payment choices made under
				// the now hidden section are not reported on Continue.
				findViewById<LinearLayout>(R.id.tagihanContent).visibility = View.GONE
				findViewById<Chip>(R.id.sudahBayar).isChecked = false
				findViewById<Chip>(R.id.belumBayar).isChecked = false
			}
		}

		findViewById<MaterialButton>(R.id.btnContinue).setOnClickListener {
			val valD = if (findViewById<Chip>(R.id.referral).isChecked) 1 else 0
			val valA = when {
				// The none chip is tested first, so if both chips were checked the code is 2. The
				// payment check below gives belumBayar the same precedence over sudahBayar.
				findViewById<Chip>(R.id.none).isChecked -> 2
				findViewById<Chip>(R.id.active).isChecked -> 1
				else -> 0
			}
			val valP = when {
				findViewById<Chip>(R.id.belumBayar).isChecked -> 2
				findViewById<Chip>(R.id.sudahBayar).isChecked -> 1
				else -> 0
			}
			// The dialog closes before the callback runs, so the callback sees it already
			// dismissed.
			dismiss()
			callback(valD, valA, valP)
		}
	}

	fun open() : FilterView {
		show()
		return this
	}
}
