/*
 * Makes a span of text clickable: a tap hands the stored tag to the listener, and drawing applies
 * optional color and font resource ids, plus scale and underline.
 */
package com.dalderex.common.util

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat

class ActionSpan<Item>(
    private val context: Context,
    var color: Int? = null,
    var typeface: Int? = null,
    var scale: Float = 1f,
    var underline: Boolean = false,
    var tag: Item,
    var clickListener: (Item) -> Unit,
) :
    ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        if (color != null)
            ds.color = ActivityCompat.getColor(context, color!!)

        typeface?.let { ds.typeface = ResourcesCompat.getFont(context, typeface!!) }

        // Scale and underline are set on every draw, unlike the optional color and font.
        ds.textScaleX = scale

        ds.isUnderlineText = underline
    }

    override fun onClick(widget: View?) {
        clickListener(tag)
    }
}
