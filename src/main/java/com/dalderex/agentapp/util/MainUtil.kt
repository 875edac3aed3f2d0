package com.dalderex.agentapp.util

import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter

object MainUtil {

    /**
     * Puts the footer adapter after the item adapter, so its rows show below the list.
     */
    fun <F : IItem<*, *>, I : IItem<*, *>> wrapAdapter(footerAdapter: ItemAdapter<F>, adapter: FastItemAdapter<I>) {
        @Suppress("UNCHECKED_CAST")
        adapter.addAdapter(1, footerAdapter as IAdapter<I>)
    }
}
