/*
 * Binds one Winner record into a row of a FastAdapter RecyclerView list. The adapter uses getType,
 * getLayoutRes and getViewHolder to create rows from item_winner, then calls bindView each time a
 * row is shown or reused. bindView fills the avatar, name, city, group label and dot strip,
 * looking each view up by id on every bind rather than keeping it in the ViewHolder.
 */
package com.dalderex.agentapp.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.Winner
import com.dalderex.agentapp.util.setDotTagihan
import com.dalderex.agentapp.util.userPict
import com.mikepenz.fastadapter.items.AbstractItem

class WinnerItem(var model: Winner? = null) : AbstractItem<WinnerItem, WinnerItem.ViewHolder>() {

    /**
     * FastAdapter tells view types apart by this id, so it must differ from other item classes'
     * ids.
     */
    override fun getType(): Int = R.id.item_winner_id

    override fun getLayoutRes(): Int = R.layout.item_winner

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    @SuppressLint("SetTextI18n")
    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)

        val pictView = holder.itemView.findViewById<ImageView>(R.id.pictView)
        userPict(pictView, model?.path, model?.nama!!, holder.itemView.findViewById<TextView>(R.id.pictText))

        val name = holder.itemView.findViewById<AppCompatTextView>(R.id.name)
        name.text = model?.nama
        val kota = holder.itemView.findViewById<AppCompatTextView>(R.id.kota)
        kota.text = model?.kota
        val kelompok = holder.itemView.findViewById<AppCompatTextView>(R.id.kelompok)
        // The group value gets the fixed word Kelompok in front, so kelompok 3 shows as "Kelompok
        // 3".
        kelompok.text = "Kelompok " + model?.kelompok
        val dotContent = holder.itemView.findViewById<LinearLayout>(R.id.dotContent)
        // The value is passed on as is, possibly null, and setDotTagihan decides what to draw.
        dotContent.setDotTagihan(model?.dotTagihanRegistrasi)

    }

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View = view
    }
}
