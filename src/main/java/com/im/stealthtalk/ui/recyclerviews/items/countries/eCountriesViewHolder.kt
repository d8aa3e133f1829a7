/*
 * A country row shows the item's name and phone code. A tap calls the listener's OnItemClick with
 * the holder's binding adapter position.
 */
package com.im.stealthtalk.ui.recyclerviews.items.countries

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder

/**
 * Country row: name and phone code. A click is reported by its adapter position.
 */
class eCountriesViewHolder(
    _itemView: View,
    _actionListener: eActionListener
) : eViewHolder<eCountriesListItem, eCountriesViewHolder.eActionListener>(_itemView, _actionListener)
{
    /**
     * A fun interface, so a Kotlin lambda can be passed as the listener.
     */
    fun interface eActionListener
    {
        fun OnItemClick(_position: Int)
    }

    private val nameView: TextView? = itemView.findViewById(R.id.list_countries_item_country_name)
    private val codeView: TextView? = itemView.findViewById(R.id.list_countries_item_country_code)

    init
    {
        itemView.setOnClickListener {
            val position = bindingAdapterPosition
            // Without a position the holder is being removed or is not laid out yet, and the tap
            // is dropped.
            if (position != RecyclerView.NO_POSITION)
                GetActionListener().OnItemClick(position)
        }
    }

    override fun Bind(_item: eCountriesListItem)
    {
        super.Bind(_item)
        nameView?.text = _item.countryName
        codeView?.text = _item.countryCode
    }
}
