package com.dalderex.common.ui.pager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class AppViewPager : ViewPager {

    constructor(context: Context) : super(context) {
        // Creating any pager turns paging back on for all instances.
        enabled = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        enabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When paging is off, touches are neither consumed nor intercepted, so they pass to other
        // views.
        return enabled && super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return enabled && super.onInterceptTouchEvent(event)
    }

    fun setPagingEnabled(enabled: Boolean) {
        AppViewPager.enabled = enabled
    }

    companion object {
        /**
         * Held in the companion, so one flag governs every AppViewPager at once.
         */
        private var enabled: Boolean = false
    }
}
