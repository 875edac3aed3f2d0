/*
 * Extension functions that play enter and exit animations on a View while switching its
 * visibility. showFromTop and hideToTop build a vertical TranslateAnimation from the view's
 * current height. The Context variants load an animation resource by id and start it on the given
 * view. Their hide forms set the view to GONE in onAnimationEnd. Two top-level wrappers expose
 * showAnim and hideAnim to Java under separate JVM names.
 */
package com.dalderex.common

import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation

/**
 * The offset comes from the measured height, so a view that has not been laid out yet (height 0)
 * appears without any visible slide.
 */
fun View.showFromTop(duration: Long = 250) {
    visibility = View.VISIBLE
    // for ex height = 100 than translation is -100
    val translation = -height.toFloat()
    // The animation starts one full height above the resting position and ends at zero, so the
    // view slides down into place.
    val animation = TranslateAnimation(0f, 0f, translation, 0f)
    animation.apply{
        this.duration = duration
        interpolator = AccelerateDecelerateInterpolator()
        // fillAfter keeps the final transform applied after the animation finishes.
        fillAfter = true
    }
    startAnimation(animation)
}

fun View.hideToTop(duration: Long = 250) {
    val translation = -height.toFloat()
    // This reverses showFromTop, going from rest to one height above, e.g. 0 to -100 for a 100 px
    // view.
    val animation = TranslateAnimation(0f, 0f, 0f, translation)
    animation.apply{
        this.duration = duration
        interpolator = AccelerateInterpolator()
        fillAfter = true
    }
    startAnimation(animation)
    visibility = View.GONE
}

/**
 * The view is made visible before the animation starts so that it is drawn while it plays; the
 * listener callbacks are empty.
 */
fun Context.showTop(view: View, res: Int) {
    view.visibility = View.VISIBLE
    val animation : Animation = AnimationUtils.loadAnimation(this, res)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {

        }

        override fun onAnimationRepeat(p0: Animation?) {
        }

        override fun onAnimationEnd(p0: Animation?) {
        }
    })
    view.startAnimation(animation)
}

/**
 * Visibility becomes GONE only in onAnimationEnd, so the exit animation runs on a visible view
 * first.
 */
fun Context.hideTop(view: View, res: Int) {
    val animation : Animation = AnimationUtils.loadAnimation(this, res)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {

        }

        override fun onAnimationRepeat(p0: Animation?) {
        }

        override fun onAnimationEnd(p0: Animation?) {
            view.visibility = View.GONE
        }
    })
    view.startAnimation(animation)
}

fun Context.showAnim(view: View, res: Int) {
    view.visibility = View.VISIBLE
    view.startAnimation(AnimationUtils.loadAnimation(this, res))
}

/**
 * Without JvmName, this and the Context.showAnim extension would compile to the same static
 * signature (Context, View, int) and clash.
 */
@JvmName("showAnimOf") fun showAnim(context: Context, view: View, res: Int) = context.showAnim(view, res)

@JvmName("hideAnimOf") fun hideAnim(context: Context, view: View, res: Int) = context.hideAnim(view, res)

/**
 * The view is forced VISIBLE first, so even a hidden view plays the exit animation before it ends
 * up GONE.
 */
fun Context.hideAnim(view: View, res: Int) {
    view.visibility = View.VISIBLE
    val animation : Animation = AnimationUtils.loadAnimation(this, res)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {

        }

        override fun onAnimationRepeat(p0: Animation?) {
        }

        override fun onAnimationEnd(p0: Animation?) {
            view.visibility = View.GONE
        }
    })
    view.startAnimation(animation)
}
