/*
 * NumberPicker with two helpers: one puts a typeface on its inner EditText children, and one
 * replaces the texts it shows while keeping value as an index into them.
 */
package com.dalderex.common.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText
import android.widget.NumberPicker

/**
 * A NumberPicker over displayed texts; value is the index of the shown text.
 */
class NumberPickerView(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    fun setContentTextTypeface(typeface: Typeface?) {
        for (i in 0 until childCount) (getChildAt(i) as? EditText)?.typeface = typeface
    }

    fun refreshByNewDisplayedValues(values: Array<String>) {
        // Nulled first so that, while min and max move, the picker never reads the old array with
        // the new range, e.g. when growing from 3 texts to 5.
        displayedValues = null
        minValue = 0
        // An empty array gives -1 here, which NumberPicker rejects with IllegalArgumentException.
        maxValue = values.size - 1
        displayedValues = values
    }
}
