/*
 * Renders a FastAdapter list row that shows either a loading indicator or one HistorySupportMsg
 * record. The loader flag picks the mode in bindView. When it is set, only the loader view is
 * visible. Otherwise the container is filled with the request date, status, optional transfer date
 * and nominal amount, with each date reformatted from its stored timestamp pattern to
 * day-month-year text.
 */
package com.dalderex.agentapp.item

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.HistorySupportMsg
import com.dalderex.common.CommonUtil
import com.mikepenz.fastadapter.items.AbstractItem
import kotlinx.android.synthetic.main.item_history_support.view.*

class HistorySuportItem(
        var loader : Boolean = false,
        var model: HistorySupportMsg? = null
) : AbstractItem<HistorySuportItem, HistorySuportItem.ViewHolder>() {

    override fun getType(): Int {
        return R.id.item_history_support_id
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_history_support
    }

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)

        if (!loader) {
            holder.itemView.loader.visibility = View.GONE
            holder.itemView.container.visibility = View.VISIBLE

            holder.itemView.dateReq.text = model?.tanggalRequest?.let { CommonUtil.convertDate(it, "yyyy-MM-dd HH:mm:ss.S", "dd MMM yyyy") }

            holder.itemView.status.text = model?.status

            // A present transfer date shows that date and tints the status with the transfer
            // color; otherwise the date view is hidden and the pending color is used. Both
            // branches set visibility and color because a recycled view keeps its earlier values.
            if (model?.tanggalTransfer != null) {
                holder.itemView.dateTrf.visibility = View.VISIBLE
                holder.itemView.status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.transfer))

                holder.itemView.dateTrf.text = model?.tanggalTransfer?.let { CommonUtil.convertDate(it, "yyyy-MM-dd HH:mm:ss.S", "dd MMM yyyy") }
            }else {
                holder.itemView.dateTrf.visibility = View.GONE
                holder.itemView.status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.pending))
            }

            holder.itemView.status.text = model?.status
            // The nominal is converted to Long before formatting; with no model the text is null.
            holder.itemView.nominal.text = model?.let { CommonUtil.nominalFormatPlain(it.nominal.toLong()) }

        }else{
            holder.itemView.loader.visibility = View.VISIBLE
            holder.itemView.container.visibility = View.GONE
        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    open class ViewHolder(protected var view: View) : RecyclerView.ViewHolder(view)
}
