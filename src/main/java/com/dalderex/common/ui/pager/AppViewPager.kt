package com.dalderex.common.ui.pager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class AppViewPager : ViewPager {

    // Each pager keeps its own flag and starts with paging on, so turning paging off on one leaves
    // the others as they are.
    private var enabled: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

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
        this.enabled = enabled
    }
}
