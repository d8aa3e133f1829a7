/*
 * Main address-book list whose holder creator chooses one of three holder types by viewType. The
 * inflater and listeners it uses are fields that the eABRecyclerView init fills in before
 * InitHolder runs.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder.eABPartnerEmptyViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder.eABPartnerMainViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder.eABViewHolder

class eABMainRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = R.style.AddressBookFastScroll)
	: eABRecyclerView(_context, attrs, defStyle)
{
	override fun InitHolder()
	{
		holderCreator = object: eHolderCreator<eABRecyclerItem>
		{
			override fun Create(_parent: ViewGroup, viewType: Int): eViewHolder<out eABRecyclerItem, *>?
			{
				// Type 0 is a partner row, 1 a non-partner row and 2 an empty partner placeholder.
				// Any other viewType, such as 3, makes Create return null, which the nullable
				// return type of eHolderCreator permits.
				when(viewType)
				{
					// partner record
					0 ->
					{
						// Partner rows get the listener that handles both clicks and long clicks.
						return eABPartnerMainViewHolder(
							layoutInflater!!.inflate(R.layout.ab_partner_record_item, _parent, false),
							partnerActionListener!!)
					}
					// non-partner record
					1 ->
					{
						// Non-partner rows get the click-only listener, so a long press never
						// reaches OnPartnerLongClick.
						return eABViewHolder(
							layoutInflater!!.inflate(R.layout.ab_record_item, _parent, false),
							nonPartnerActionListener!!)
					}
					// empty partner placeholder
					2 ->
					{
						// The placeholder is built with a null listener, so it has no callback
						// into this view.
						return eABPartnerEmptyViewHolder(
							layoutInflater!!.inflate(R.layout.ab_partner_empty, _parent, false),
							null)
					}
					else -> return null
				}
			}
		}
	}
}
