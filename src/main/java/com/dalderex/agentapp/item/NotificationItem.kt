/*
 * Binds a DashboardNotification to an item_notification row. The header and content go straight
 * into the title and description views. The date view gets whatever CommonUtil.timeAgo returns for
 * tanggal with the pattern given, and it is left empty when there is no tanggal.
 */
package com.dalderex.agentapp.item

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.DashboardNotification
import com.dalderex.common.CommonUtil
import com.mikepenz.fastadapter.items.AbstractItem
import kotlinx.android.synthetic.main.item_notification.view.*

class NotificationItem(var model: DashboardNotification) : AbstractItem<NotificationItem, NotificationItem.ViewHolder>() {
    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.title.text = model.header
        holder.itemView.desc.text = model.content
        // The date text is written in both branches so a recycled row never shows an earlier
        // notification's date.
        if (model.tanggal != null) {
            holder.itemView.date.text =  CommonUtil.timeAgo(model.tanggal!!,"yyyy-MM-dd HH:mm:ss.S")
        }else{
            holder.itemView.date.text = ""
        }


    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_notification
    }

    override fun getType(): Int {
        return R.id.item_notification_id
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View = view
    }
}
