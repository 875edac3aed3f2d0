package com.dalderex.common.util

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * A SpannableStringBuilder that appends text with a span over just that text.
 */
class Spanny(text: CharSequence = "") : SpannableStringBuilder(text) {

    fun append(text: CharSequence, span: Any): Spanny {
        val start = length
        append(text)
        setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
