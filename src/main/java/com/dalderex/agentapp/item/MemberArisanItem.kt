/*
 * Binds one DetailArisan as a FastAdapter list row using the item_member_arisan layout. bindView
 * fills text views with the id after a hash sign, the group label, gramasi, and the period start
 * and end. It also sets the winner text, then passes the dot data to setDotArisan on dotContent.
 */
package com.dalderex.agentapp.item

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.DetailArisan
import com.dalderex.agentapp.util.setDotArisan
import com.mikepenz.fastadapter.items.AbstractItem
import kotlinx.android.synthetic.main.item_member_arisan.view.*

class MemberArisanItem(var model: DetailArisan) : AbstractItem<MemberArisanItem, MemberArisanItem.ViewHolder>() {

    override fun getType(): Int {
        return R.id.item_member_arisan_id
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_member_arisan
    }

    // The lint suppression covers the fixed label text joined into the setText calls below.
    @SuppressLint("SetTextI18n")
    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.idArisan.text = "#"+model.idarisan
        holder.itemView.kelompok.text = "Kelompok "+model.kelompok
        // gramasi is shown through toString, so the number appears without any formatting.
        holder.itemView.gramasi.text = model.gramasi.toString()
        holder.itemView.start.text = "Start ${model.periodeDari}"
        holder.itemView.end.text = "End ${model.periodeSampai}"

        holder.itemView.textInfo.text = model.textPemenang
        holder.itemView.dotContent.setDotArisan(model.dotArisan, model.dotPemenang)
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    open class ViewHolder(protected var view: View) : RecyclerView.ViewHolder(view)
}
