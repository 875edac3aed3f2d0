/*
 * Placeholder fragment that does nothing on resume and, once `loaded` is true, writes a fixed text
 * into its only label.
 */
package com.dalderex.agentapp.content

import com.dalderex.agentapp.R
import com.dalderex.common.base.BaseFragment

import kotlinx.android.synthetic.main.empty_content.*

class EmptyContent : BaseFragment() {

    override fun resume() { }

    override fun show() {
        if (loaded) {
            textSign.text = "Fragment Loaded"
        }
    }

    override fun baseView(): Int = R.layout.empty_content


}
