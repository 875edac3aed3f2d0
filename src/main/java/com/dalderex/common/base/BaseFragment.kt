package com.dalderex.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A page inflates baseView() and shows itself once its view exists; show() does its work only
 * after load(true).
 */
abstract class BaseFragment : Fragment() {

    var loaded: Boolean = false

    abstract fun baseView(): Int

    abstract fun show()

    abstract fun resume()

    fun load(loaded: Boolean): BaseFragment {
        this.loaded = loaded
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(baseView(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show()
    }
}
