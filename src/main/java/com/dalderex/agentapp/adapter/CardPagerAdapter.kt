/*
 * Feeds a ViewPager with one CardView per entry of data. instantiateItem inflates a card, raises
 * its elevation and has Picasso load data[position] into its image. It then adds the card to the
 * container and stores it in cards, so CardAdapter users can reach it by position. destroyItem
 * detaches the card and clears its slot. The card view itself is the page key that
 * isViewFromObject compares.
 */
package com.dalderex.agentapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.dalderex.agentapp.R
import com.dalderex.agentapp.message.DashboardScreenBoarding
import com.dalderex.common.adapter.CardAdapter
import com.squareup.picasso.Picasso

/**
 * One card a boarding image URL.
 */
class CardPagerAdapter(private val context: Context, private val data: DashboardScreenBoarding) : PagerAdapter(), CardAdapter<CardView> {

    /**
     * Sized once from data.size, so every position passed in must stay below that count.
     */
    private val cards = arrayOfNulls<CardView>(data.size)

    override val baseElevation: Float = 2f

    override fun getCardViewAt(position: Int): CardView? = cards[position]

    override fun getCount(): Int = data.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val card = LayoutInflater.from(context).inflate(R.layout.item_card, container, false) as CardView
        card.cardElevation = baseElevation * CardAdapter.MAX_ELEVATION_FACTOR
        // The same color is used while loading and on failure, so a broken URL looks like an image
        // still loading.
        Picasso.with(context).load(data[position])
            .placeholder(R.color.image_default)
            .error(R.color.image_default)
            .into(card.findViewById<ImageView>(R.id.cardImage))
        container.addView(card)
        cards[position] = card
        return card
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // Cleared so getCardViewAt returns null for pages that are no longer attached.
        cards[position] = null
    }
}
