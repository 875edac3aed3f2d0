/*
 * Context helpers: color resolves a color resource through ContextCompat, and screenHeight returns
 * the default display's height in pixels from DisplayMetrics.
 */
package com.dalderex.common

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.ContextCompat

fun Context.color(res: Int): Int {
    return ContextCompat.getColor(this, res)
}

fun Context.screenHeight(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val metrics = DisplayMetrics()
    display.getMetrics(metrics)
    return metrics.heightPixels
}
