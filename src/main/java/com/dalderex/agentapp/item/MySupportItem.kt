/*
 * Renders one row of a FastAdapter list, either as a loading placeholder or as a support entry
 * taken from a MySupportMsg. The loader flag picks the mode. When it is true, only the loader view
 * shows and the model is not read. Otherwise the container shows, and its picture, name, city,
 * nominal and dot are filled from the model. getLayoutRes and getType tie the item to
 * item_my_support and its view-type id.
 */
package com.dalderex.agentapp.item

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.MySupportMsg
import com.dalderex.agentapp.util.setDotTagihan
import com.dalderex.agentapp.util.userPict
import com.dalderex.common.CommonUtil
import com.mikepenz.fastadapter.items.AbstractItem
import kotlinx.android.synthetic.main.item_my_support.view.*

class MySupportItem(var loader: Boolean = false, var model: MySupportMsg? = null) :
    AbstractItem<MySupportItem, MySupportItem.ViewHolder>() {
    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        // Each branch sets both the loader and container visibility, so a recycled holder never
        // keeps the other mode's state.
        if (!loader){
            holder.itemView.loader.visibility = View.GONE
            holder.itemView.container.visibility = View.VISIBLE
            userPict(holder.itemView.pictView, model?.attachmentPath, model?.nama, holder.itemView.pictText)
            holder.itemView.name.text = model?.nama
            holder.itemView.city.text = model?.kota
            // A null model gives null text; otherwise nominal is turned into a Long before
            // CommonUtil formats it.
            holder.itemView.nominal.text = model?.let { CommonUtil.nominalFormat(it.nominal.toLong()) }
            setDotTagihan(holder.itemView.dotContent, model?.dotTagihanRegistrasi)
        }else{
            holder.itemView.loader.visibility = View.VISIBLE
            holder.itemView.container.visibility = View.GONE
        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_my_support
    }

    override fun getType(): Int {
        return R.id.item_my_support_id
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View = view
    }
}
