/*
 * Contract for a positioned set of cards of type T with a base elevation.
 */
package com.dalderex.common.adapter

interface CardAdapter<T> {
    companion object {
        const val MAX_ELEVATION_FACTOR = 8
    }

    fun getCount(): Int
    val baseElevation: Float

    fun getCardViewAt(position: Int): T?
}
