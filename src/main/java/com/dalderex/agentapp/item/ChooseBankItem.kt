/*
 * Shows one SupportRekening as a FastAdapter list row: the adapter inflates the layout from
 * getLayoutRes and wraps it through getViewHolder, then bindView copies model.namaBank, noRekening
 * and atasNama into the matching text views.
 */
package com.dalderex.agentapp.item

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.SupportRekening
import com.mikepenz.fastadapter.items.AbstractItem
import kotlinx.android.synthetic.main.item_choose_bank.view.*

class ChooseBankItem(var model: SupportRekening) : AbstractItem<ChooseBankItem, ChooseBankItem.ViewHolder>() {
    // The type id lets the adapter tell these rows apart from other item kinds in the same list.
    override fun getType(): Int {
        return R.id.item_choose_bank_id
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_choose_bank
    }

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.namaBank.text = model.namaBank
        holder.itemView.noRekening.text = model.noRekening
        holder.itemView.atasNama.text = model.atasNama
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    open class ViewHolder(protected var view: View) : RecyclerView.ViewHolder(view)
}
