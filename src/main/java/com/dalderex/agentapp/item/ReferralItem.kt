/*
 * Shows one Member in an item_referral row and passes taps on its two buttons to an optional
 * callback. bindView fills the picture, name, city, totalTagihan and dot from the model. It then
 * attaches new click listeners on every bind, so they use this item's model rather than the one a
 * recycled holder last showed. The callback receives the member and an int that says which button
 * was pressed.
 */
package com.dalderex.agentapp.item

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.Member
import com.dalderex.agentapp.util.setDotTagihan
import com.dalderex.agentapp.util.userPict
import com.dalderex.common.CommonUtil
import com.mikepenz.fastadapter.items.AbstractItem
import kotlinx.android.synthetic.main.item_referral.view.*

class ReferralItem(var model: Member? = null, var callback: ((member:Member, sourceView:Int) -> Unit)? = null) :
    AbstractItem<ReferralItem, ReferralItem.ViewHolder>() {
    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        // model and its nama must be non-null here; the !! throws before any view is filled.
        userPict(holder.itemView.pictView, model?.attachmentPath, model?.nama!!, holder.itemView.pictText)
        holder.itemView.name.text = model?.nama
        holder.itemView.city.text = model?.kota
        holder.itemView.tagihan.text = model?.let { CommonUtil.nominalFormat(it.totalTagihan.toLong()) }
        setDotTagihan(holder.itemView.dotContent, model?.dotTagihanRegistrasi)

        // sourceView 0: WhatsApp, 1: phone call
        holder.itemView.btnWhatsapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With no callback the tap does nothing; otherwise the model goes out with 0 for
                // this button.
                if (callback != null) {
                    callback?.let { it(model!!, 0) }
                }
            }

        })

        holder.itemView.btnCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes 1 for this button; model!! needs the item to still hold a model when the
                // tap happens.
                if (callback != null) {
                    callback?.let { it(model!!, 1) }
                }
            }

        })
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_referral
    }

    override fun getType(): Int {
        return R.id.item_referral_id
    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View = view
    }
}
