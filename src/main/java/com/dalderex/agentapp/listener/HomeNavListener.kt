/*
 * Keeps a BottomNavigationView's checked item in step with the page a ViewPager selects. Only
 * onPageSelected acts; the other callbacks do nothing.
 */
package com.dalderex.agentapp.listener

import android.view.MenuItem

import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeNavListener(
    val navigation: BottomNavigationView
) : ViewPager.OnPageChangeListener {

    var prevMenuItem: MenuItem? = null

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // On the first selection nothing has been remembered yet, so item 0, the default checked
        // item, is unchecked instead.
        if (prevMenuItem != null) prevMenuItem?.isChecked = false
        else navigation.menu.getItem(0).isChecked = false

        // Page index maps directly to menu index, so page 2 checks the third menu item.
        navigation.menu.getItem(position).isChecked = true
        prevMenuItem = navigation.menu.getItem(position)
    }

}
