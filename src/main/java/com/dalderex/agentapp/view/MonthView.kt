/*
 * Dialog with two wheel pickers for a month and a year that reports the choice as a RefMsg, plus a
 * flag telling whether the period has started. The month picker shows the listOfMonth string array
 * and the year picker shows listOfYear; both start at the positions given by currentMonth and
 * currentYear. On OK the two positions become a code built from the year text and the one-based
 * month, a label made of the month name and the year, and a started flag that compares the picked
 * month with currentMonth.
 */
package com.dalderex.agentapp.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import com.dalderex.agentapp.R
import com.dalderex.common.CommonUtil
import com.dalderex.common.message.RefMsg
import com.dalderex.common.ui.view.NumberPickerView
import com.google.android.material.button.MaterialButton
import org.joda.time.DateTime

@SuppressLint("StaticFieldLeak")
class MonthView(
	context : Context,
	currentMonth : Int = 0,
	currentYear : Int = 0,
	listOfYear : Array<String>,
	callback : (RefMsg, Boolean) -> Unit) : Dialog(context) {

	init {
		window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.month_view)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		setCancelable(true)
		setCanceledOnTouchOutside(true)

		val monthPicker = findViewById<NumberPickerView>(R.id.monthPicker)
		monthPicker.setContentTextTypeface(ResourcesCompat.getFont(context, R.font.roboto))
		val yearPicker = findViewById<NumberPickerView>(R.id.yearPicker)
		yearPicker.setContentTextTypeface(ResourcesCompat.getFont(context, R.font.roboto))

		val monthArray = context.resources.getStringArray(R.array.listOfMonth)

		findViewById<NumberPickerView>(R.id.monthPicker).refreshByNewDisplayedValues(monthArray)
		findViewById<NumberPickerView>(R.id.yearPicker).refreshByNewDisplayedValues(listOfYear)

		// Both values are positions in the displayed arrays, not calendar numbers, so currentYear
		// must be an index into listOfYear.
		findViewById<NumberPickerView>(R.id.monthPicker).value = currentMonth
		findViewById<NumberPickerView>(R.id.yearPicker).value = currentYear

		findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener{
			dismiss()
		}
		findViewById<MaterialButton>(R.id.btnOk).setOnClickListener {
			CommonUtil.log("AGENT", "Month : " + findViewById<NumberPickerView>(R.id.monthPicker).value)
			CommonUtil.log("AGENT", "Year : " + findViewById<NumberPickerView>(R.id.yearPicker).value)
			dismiss()

			// The picker value is used directly as an array index, so it must stay within the same
			// arrays that were given to the pickers above.
			val monthName = monthArray[findViewById<NumberPickerView>(R.id.monthPicker).value]
			val year = listOfYear[findViewById<NumberPickerView>(R.id.yearPicker).value]

			// Adding 1 turns the zero-based month position into a one-based month: position 0
			// gives beautifyMonth(1) and position 11 gives beautifyMonth(12), and the result is
			// appended to the year text.
			val code = year + CommonUtil.beautifyMonth(findViewById<NumberPickerView>(R.id.monthPicker).value + 1)
			// a month later than the current one in the current year is in the future
			val started = if (findViewById<NumberPickerView>(R.id.monthPicker).value > currentMonth) {
				// started is false only when a month later than currentMonth is picked and the chosen
				// year text equals the current calendar year. The comparison uses the index passed
				// in, not today's month.
				if (listOfYear[findViewById<NumberPickerView>(R.id.yearPicker).value] == DateTime.now().year.toString()) {
					false
				} else {
					true
				}
			} else {
				true
			}

			callback(RefMsg(code, "$monthName $year"), started)
		}
	}
}
