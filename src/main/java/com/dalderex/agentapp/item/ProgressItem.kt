/*
 * Supplies a data-less FastAdapter row built from the item_loader layout under its own view-type
 * id, usually shown as a list's progress entry; enabled rows also get the platform's selectable
 * background on bind.
 */
package com.dalderex.agentapp.item

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.mikepenz.fastadapter.commons.utils.FastAdapterUIUtils
import com.mikepenz.fastadapter.items.AbstractItem

class ProgressItem :
    AbstractItem<ProgressItem, ProgressItem.ViewHolder>() {

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)

        // Only an enabled item gets the background here; a disabled one keeps whatever background
        // the layout or an earlier bind left, since nothing resets it.
        if (isEnabled) {
            //set the background for the item
            holder.itemView.setBackgroundResource(
                FastAdapterUIUtils.getSelectableBackground(
                    holder.itemView.context
                )
            )

        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_loader
    }

    override fun getType(): Int {
        return R.id.item_loader_id
    }

    //The viewHolder used for this item
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View = view
    }
}
