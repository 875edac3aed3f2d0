// Stand-in for CountAnimationTextView (com.daasuu, not served): a text view that counts from one number to another.
package com.daasuu.cat

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.text.DecimalFormat

class CountAnimationTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var decimalFormat: DecimalFormat? = null
    private var duration = 1000L
    private var animator: ValueAnimator? = null

    fun setDecimalFormat(format: DecimalFormat): CountAnimationTextView = apply { decimalFormat = format }

    fun setAnimationDuration(duration: Long): CountAnimationTextView = apply { this.duration = duration }

    fun countAnimation(from: Int, to: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(from, to).setDuration(duration).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                text = decimalFormat?.format(value) ?: value.toString()
            }
            start()
        }
    }
}
