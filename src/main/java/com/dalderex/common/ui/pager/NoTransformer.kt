package com.dalderex.common.ui.pager

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Leaves every page where the pager puts it: no page animation.
 */
class NoTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = 0f
        page.alpha = 1f
    }
}
