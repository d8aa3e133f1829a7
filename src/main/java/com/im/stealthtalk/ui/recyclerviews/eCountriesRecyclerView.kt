/*
 * Lists countries with alphabetical scrolling and reports a tapped country. Rows inflate
 * list_countries_item into eCountriesViewHolder, whose tap callback looks the item up by position
 * and passes it to the listener set by ActionListener.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.countries.eCountriesListItem
import com.im.stealthtalk.ui.recyclerviews.items.countries.eCountriesViewHolder

class eCountriesRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : eRecyclerView<eCountriesListItem>(_context, attrs, defStyle) {

    private var actionListener: eActionListener? = null

    init {
        SetEnableAlphabeticalScroll(true)
        val inflater = LayoutInflater.from(_context)
        overScrollMode = View.OVER_SCROLL_NEVER
        // The !! throws if the tapped position has no item, so taps must come from a position
        // still in the list.
        val holderActionListener = eCountriesViewHolder.eActionListener { _pos ->
            actionListener?.OnCountryClick(ItemGet(_pos)!!)
        }
        // The list starts empty, and the factory ignores viewType because every row uses one
        // layout.
        Init(mutableListOf(), { _parent, viewType ->
            eCountriesViewHolder(inflater.inflate(R.layout.list_countries_item,
                    _parent, false), holderActionListener)
        })
        InitScroller { item -> item.countryName }
    }

    fun ActionListener(_actionListener: eActionListener) {
        actionListener = _actionListener
    }

    interface eActionListener {
        fun OnCountryClick(item: eCountriesListItem)
    }
}
