/*
 * A click hook for a FastAdapter list of ReferralItem rows that hands the row's Member to the
 * callback when its WhatsApp button is tapped.
 */
package com.dalderex.agentapp.util

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.ReferralItem
import com.dalderex.agentapp.message.Member
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

class MemberClickEvent (val callback: (Member) -> Unit): ClickEventHook<ReferralItem>() {

    /**
     * Returns the views that get the click listener, which for referral rows is only btnWhatsapp,
     * so taps elsewhere on the row don't reach onClick.
     */
    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): MutableList<View>? {
        if (viewHolder is ReferralItem.ViewHolder) {
            return mutableListOf(
                viewHolder.itemView.findViewById<LinearLayout>(R.id.btnWhatsapp)
            )
        }
        return super.onBindMany(viewHolder)
    }

    override fun onClick(
        v: View,
        position: Int,
        fastAdapter: FastAdapter<ReferralItem>?,
        item: ReferralItem
    ) {
        // Rows without a model are ignored.
        if (item.model != null) {
            callback.invoke(item.model!!)
        }
    }
}
