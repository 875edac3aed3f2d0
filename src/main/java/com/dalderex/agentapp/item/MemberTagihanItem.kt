/*
 * Binds one member bill row in a FastAdapter list, rendering either an arisan installment bill or
 * a member registration bill from a model typed as Any. bindView first collapses the detail panel,
 * then picks the matching sections by the model's runtime type and fills them with amounts
 * formatted through CommonUtil.nominalFormatPlain. Last, it attaches a click listener that expands
 * and collapses the panel. getType and getLayoutRes tie the item to its layout. ViewHolder only
 * carries the row's view, so every child view is looked up again on each bind.
 */
package com.dalderex.agentapp.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.TagihanArisan
import com.dalderex.agentapp.message.TagihanRegistrasi
import com.dalderex.common.CommonUtil
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * Only TagihanArisan and TagihanRegistrasi models fill the row; with any other type, only the
 * collapsed detail state is reset, and the other views keep what an earlier binding set.
 */
class MemberTagihanItem(var model: Any) : AbstractItem<MemberTagihanItem, MemberTagihanItem.ViewHolder>() {

    /**
     * Rows are reused by RecyclerView, so the collapsed state is restored at the start of every
     * bind; otherwise a row expanded for one bill would open already expanded for the next.
     */
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<TextView>(R.id.btnShow).setText(R.string.show_detail)
        holder.itemView.findViewById<TextView>(R.id.btnShow).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_24dp, 0)
        holder.itemView.findViewById<LinearLayout>(R.id.detail).visibility = View.GONE

        if (model is TagihanArisan) {
            holder.itemView.findViewById<LinearLayout>(R.id.cicilanArisan).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.cicilanRegistrasi).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.detailGramasi).visibility = View.VISIBLE

            // The explicit cast is needed because model is a var property, which Kotlin will not
            // smart cast after the is check.
            val data = model as TagihanArisan
            holder.itemView.findViewById<TextView>(R.id.title).text = "Arisan LM"
            holder.itemView.findViewById<TextView>(R.id.totalTagihan).text = CommonUtil.nominalFormatPlain(data.totalTagihan.toLong())
            holder.itemView.findViewById<TextView>(R.id.gramasi).text = "${data.detailGramasi} g"
            holder.itemView.findViewById<TextView>(R.id.kelompok).text = "${data.detailKelompok}"
            holder.itemView.findViewById<TextView>(R.id.date).text = data.date
            holder.itemView.findViewById<TextView>(R.id.due).text = data.dueDate

            // The denominator is fixed at 10 whatever the data holds, so cicilanKe 3 shows as
            // "Cicilan Arisan 3/10".
            holder.itemView.findViewById<AppCompatTextView>(R.id.cicilanKe).setText("Cicilan Arisan ${data.cicilanKe}/10")
            holder.itemView.findViewById<AppCompatTextView>(R.id.cicilanAmount)
                .setText(CommonUtil.nominalFormatPlain(data.amountCicilanArisan.toLong()))
            holder.itemView.findViewById<AppCompatTextView>(R.id.infaq)
                .setText(CommonUtil.nominalFormatPlain(data.amountInfaq.toLong()))
            holder.itemView.findViewById<AppCompatTextView>(R.id.total)
                .setText(CommonUtil.nominalFormatPlain(data.totalTagihan.toLong()))
        } else if (model is TagihanRegistrasi) {
            holder.itemView.findViewById<LinearLayout>(R.id.cicilanArisan).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.cicilanRegistrasi).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.detailGramasi).visibility = View.GONE

            val data = model as TagihanRegistrasi
            holder.itemView.findViewById<TextView>(R.id.title).text = "Registrasi Member"
            // A null totalTagihanRegistrasi makes the let yield null, so the TextView is given
            // null text and shows nothing instead of a zero amount.
            holder.itemView.findViewById<TextView>(R.id.totalTagihan).text = data.totalTagihanRegistrasi?.let { CommonUtil.nominalFormatPlain(it.toLong()) }
            holder.itemView.findViewById<TextView>(R.id.date).text = data.date
            holder.itemView.findViewById<TextView>(R.id.due).text = data.due

            // Each installment row is shown only when its amount is non-zero
            holder.itemView.findViewById<TableRow>(R.id.cicilanContent1).visibility = View.GONE
            // Each row is hidden before this check so that a reused row does not keep a line from
            // an earlier bill; if the previous bill had an installment of 50000 here and this one
            // has 0, the row stays hidden.
            if (data.cicilanRegistrasi_1 != 0L) {
                holder.itemView.findViewById<TableRow>(R.id.cicilanContent1).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(R.id.cicilan1)
                    .setText(CommonUtil.nominalFormatPlain(data.cicilanRegistrasi_1))
            }

            holder.itemView.findViewById<TableRow>(R.id.cicilanContent2).visibility = View.GONE
            if (data.cicilanRegistrasi_2 != 0L) {
                holder.itemView.findViewById<TableRow>(R.id.cicilanContent2).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(R.id.cicilan2)
                    .setText(CommonUtil.nominalFormatPlain(data.cicilanRegistrasi_2))
            }

            holder.itemView.findViewById<TableRow>(R.id.cicilanContent3).visibility = View.GONE
            if (data.cicilanRegistrasi_3 != 0L) {
                holder.itemView.findViewById<TableRow>(R.id.cicilanContent3).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(R.id.cicilan3)
                    .setText(CommonUtil.nominalFormatPlain(data.cicilanRegistrasi_3))
            }

            holder.itemView.findViewById<TableRow>(R.id.cicilanContent4).visibility = View.GONE
            if (data.cicilanRegistrasi_4 != 0L) {
                holder.itemView.findViewById<TableRow>(R.id.cicilanContent4).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(R.id.cicilan4)
                    .setText(CommonUtil.nominalFormatPlain(data.cicilanRegistrasi_4))
            }

            // The fifth slot ends the registration installments; the layout has rows only for
            // cicilanRegistrasi_1 to cicilanRegistrasi_5.
            holder.itemView.findViewById<TableRow>(R.id.cicilanContent5).visibility = View.GONE
            if (data.cicilanRegistrasi_5 != 0L) {
                holder.itemView.findViewById<TableRow>(R.id.cicilanContent5).visibility = View.VISIBLE
                holder.itemView.findViewById<AppCompatTextView>(R.id.cicilan5)
                    .setText(CommonUtil.nominalFormatPlain(data.cicilanRegistrasi_5))
            }

            // The detail total uses the same null handling as the header total, so the two always
            // show the same text.
            holder.itemView.findViewById<AppCompatTextView>(R.id.total)
                .setText(data.totalTagihanRegistrasi?.let { CommonUtil.nominalFormatPlain(it.toLong()) })
        }

        // Toggles the detail section and the button's label and arrow
        holder.itemView.findViewById<TextView>(R.id.btnShow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The open or closed state is read from the panel's current visibility and not
                // kept on the item, so it lasts only until the row is bound again.
                if (holder.itemView.findViewById<LinearLayout>(R.id.detail).visibility == View.GONE) {
                    holder.itemView.findViewById<TextView>(R.id.btnShow).setText(R.string.hide_detail)
                    holder.itemView.findViewById<TextView>(R.id.btnShow).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_24dp, 0)
                    holder.itemView.findViewById<LinearLayout>(R.id.detail).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.btnShow).setText(R.string.show_detail)
                    holder.itemView.findViewById<TextView>(R.id.btnShow).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_24dp, 0)
                    holder.itemView.findViewById<LinearLayout>(R.id.detail).visibility = View.GONE
                }
            }
        })
    }

    /**
     * FastAdapter calls this with the view inflated from getLayoutRes to build the holder that
     * bindView receives.
     */
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * The id resource serves as the view type, so it has to differ from the type of every other
     * item class in the same adapter.
     */
    override fun getType(): Int {
        return R.id.item_member_tagihan_id
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_member_tagihan
    }

    /**
     * No child views are cached here, which is why bindView calls findViewById on itemView for
     * every field.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected var view: View = view
    }
}
