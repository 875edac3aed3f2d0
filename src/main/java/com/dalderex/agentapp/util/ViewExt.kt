/*
 * View helpers for styled short snackbars, for swapping a container's content for an info or error
 * layout, for showing a user's photo or initial, and for colouring rows of numbered dots. Each
 * screenInfo variant empties the ViewGroup before it adds the newly inflated layout, so the
 * container holds only that view.
 */
package com.dalderex.agentapp.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.dalderex.agentapp.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

/**
 * The margins and elevation are raw pixel values, and the cast needs the snackbar view's layout
 * params to carry margins.
 */
fun Snackbar.config(context: Context) {
    val marginSide = 16
    val marginBottom = 16
    val p = view.layoutParams as ViewGroup.MarginLayoutParams
    p.setMargins(marginSide, marginSide, marginSide, marginBottom)
    view.layoutParams = p

    view.background = ContextCompat.getDrawable(context, R.drawable.bg_snackbar)
    ViewCompat.setElevation(view, 6f)
}

fun Context.showInfo(view: View, message: String) {
    val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
    snackbar.config(this)
    snackbar.show()
}

@JvmName("showInfoOf") fun showInfo(context: Context, view: View, message: String) = context.showInfo(view, message)

/**
 * A Java entry point that picks the overload with or without a callback.
 */
@JvmName("screenInfoOf") fun screenInfo(group: ViewGroup, context: Context, layoutId: Int, func: ((Boolean) -> Unit)? = null) =
    if (func == null) group.screenInfo(context, layoutId) else group.screenInfo(context, layoutId, func)

fun ViewGroup.screenInfo(context: Context, layout: Int) {
    this.visibility = View.VISIBLE
    // Inflated without attaching, so the old children can be removed first and the new view then
    // added as the only child.
    val view = LayoutInflater.from(context).inflate(layout, this, false)
    this.removeAllViews()
    addView(view)
}

/**
 * Fills the two text views of error_general, and textInfo defaults to empty. Unlike the other
 * overloads, it leaves the container's visibility unchanged.
 */
fun ViewGroup.screenInfo(context: Context, text: String, textInfo: String = "") {
    val view = LayoutInflater.from(context).inflate(R.layout.error_general, this, false)
    this.removeAllViews()
    addView(view)

    view.findViewById<TextView>(R.id.text).text = text
    view.findViewById<TextView>(R.id.txtInfo).text = textInfo
}

fun ViewGroup.screenInfo(context: Context, layout: Int, callback: (Boolean) -> Unit) {
    this.visibility = View.VISIBLE

    val view = LayoutInflater.from(context).inflate(layout, this, false)
    this.removeAllViews()
    addView(view)

    // The layout must contain a btnAction button. Tapping it empties and hides the container, then
    // calls back with true.
    view.findViewById<Button>(R.id.btnAction).setOnClickListener {
        this.removeAllViews()
        this.visibility = View.GONE
        callback(true)
    }
}

/**
 * With a picture URL, Picasso loads it cropped to 300x300, showing a plain colour while it loads
 * or on error. Otherwise the image is hidden and the text shows the name's first letter in
 * uppercase, so "budi" gives "B", or "?" when the name is null or empty.
 */
fun ImageView.userPict(pict: String?, name: String?, pictText: TextView) {
    if (pict != null) {
        pictText.visibility = View.GONE
        this.visibility = View.VISIBLE

        Picasso.with(this.context)
            .load(pict)
            .placeholder(R.color.image_default)
            .error(R.color.image_default)
            .resize(300, 300)
            .centerCrop()
            .into(this)
    } else {
        this.visibility = View.GONE
        pictText.visibility = View.VISIBLE

        if (name != null && name.isNotEmpty()) {
            pictText.text = name.substring(0,1).toUpperCase()
        } else {
            pictText.text = "?"
        }

    }
}

@JvmName("userPictOf") fun userPict(view: ImageView, pict: String?, name: String?, pictText: TextView) = view.userPict(pict, name, pictText)

@JvmName("setDotTagihanOf") fun setDotTagihan(view: View, dotTagihan: String?) = view.setDotTagihan(dotTagihan)

/**
 * Expects children no1 to no5, which all start off. A positive count n parsed from dotTagihan
 * turns on the first n, so "3" lights no1 to no3. Null or a count of zero or less leaves all five
 * off, and counts above 5 light all five.
 */
fun View.setDotTagihan(dotTagihan: String?) {
    val m1 = this.findViewById<TextView>(R.id.no1)
    val m2 = this.findViewById<TextView>(R.id.no2)
    val m3 = this.findViewById<TextView>(R.id.no3)
    val m4 = this.findViewById<TextView>(R.id.no4)
    val m5 = this.findViewById<TextView>(R.id.no5)

    m1.setBackgroundResource(R.drawable.member_bg_off)
    m2.setBackgroundResource(R.drawable.member_bg_off)
    m3.setBackgroundResource(R.drawable.member_bg_off)
    m4.setBackgroundResource(R.drawable.member_bg_off)
    m5.setBackgroundResource(R.drawable.member_bg_off)
    val views = arrayListOf(m1, m2, m3, m4, m5)

    if (dotTagihan != null) {
        // toInt throws NumberFormatException for text that isn't a whole number.
        val nomor = dotTagihan.toInt()

        if (nomor > 0) {
            for ((i, view) in views.withIndex()) {
                if (i < nomor) {
                    view.setBackgroundResource(R.drawable.member_bg_on)
                } else {
                    view.setBackgroundResource(R.drawable.member_bg_off)
                }
            }
        }
    }
}

/**
 * Expects children no1 to no10. For a non-zero dotArisan, each dot shows its 1-based number and
 * the first dotArisan dots are on, then a non-zero dotMenang marks dot number dotMenang with the
 * win background and a star. With dotArisan 4 and dotMenang 2, dots 1, 3 and 4 are on, dot 2 is
 * starred and dots 5 to 10 are off. When dotArisan is 0, all dots stay off, no text is set and
 * dotMenang is ignored.
 */
fun View.setDotArisan(dotArisan: Int, dotMenang: Int) {
    val m1 = this.findViewById<TextView>(R.id.no1)
    val m2 = this.findViewById<TextView>(R.id.no2)
    val m3 = this.findViewById<TextView>(R.id.no3)
    val m4 = this.findViewById<TextView>(R.id.no4)
    val m5 = this.findViewById<TextView>(R.id.no5)
    val m6 = this.findViewById<TextView>(R.id.no6)
    val m7 = this.findViewById<TextView>(R.id.no7)
    val m8 = this.findViewById<TextView>(R.id.no8)
    val m9 = this.findViewById<TextView>(R.id.no9)
    val m10 = this.findViewById<TextView>(R.id.no10)

    m1.setBackgroundResource(R.drawable.member_bg_off)
    m2.setBackgroundResource(R.drawable.member_bg_off)
    m3.setBackgroundResource(R.drawable.member_bg_off)
    m4.setBackgroundResource(R.drawable.member_bg_off)
    m5.setBackgroundResource(R.drawable.member_bg_off)
    m6.setBackgroundResource(R.drawable.member_bg_off)
    m7.setBackgroundResource(R.drawable.member_bg_off)
    m8.setBackgroundResource(R.drawable.member_bg_off)
    m9.setBackgroundResource(R.drawable.member_bg_off)
    m10.setBackgroundResource(R.drawable.member_bg_off)

    val views = arrayListOf(m1, m2, m3, m4, m5, m6, m7, m8, m9, m10)

    if (dotArisan != 0) {
        for ((i, view) in views.withIndex()) {
            if (i < dotArisan) {
                view.setBackgroundResource(R.drawable.member_bg_on)
            } else {
                view.setBackgroundResource(R.drawable.member_bg_off)
            }

            view.setText((i + 1).toString())

            if (dotMenang != 0) {
                if (i == dotMenang - 1) {
                    view.setBackgroundResource(R.drawable.member_bg_win)
                    view.setText(R.string.text_star)
                }
            }
        }
    }
}

fun Toolbar.setFlag(flags: Int) {
    // The cast needs the toolbar to sit directly inside an AppBarLayout, and the flags are written
    // into the toolbar's existing params object.
    val params = layoutParams as AppBarLayout.LayoutParams
    params.scrollFlags = flags
}
