/*
 * Address-book list whose holder creator builds an eABPartnerAttachViewHolder for every row,
 * whatever the viewType. InitHolder only assigns the creator. The layoutInflater and
 * partnerActionListener it reads are asserted non-null each time a holder is created, and the base
 * init sets both before calling InitHolder.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder.eABPartnerAttachViewHolder

class eABAttachRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = R.style.AddressBookFastScroll)
	: eABRecyclerView(_context, attrs, defStyle)
{
	override fun InitHolder()
	{
		holderCreator = object: eHolderCreator<eABRecyclerItem>
		{
			override fun Create(_parent: ViewGroup, viewType: Int) : eViewHolder<out eABRecyclerItem, *>?
			{
				// Every row inflates the same attach layout and reports clicks and long clicks
				// through the shared partner listener.
				return eABPartnerAttachViewHolder(
					layoutInflater!!.inflate(R.layout.ab_parthner_attach_record_item, _parent, false), partnerActionListener!!)
			}
		}
	}
}
