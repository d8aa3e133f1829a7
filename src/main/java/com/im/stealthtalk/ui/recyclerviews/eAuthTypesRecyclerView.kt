/*
 * List of authorization types with one row for each eAuthType except UNDEFINED, filled once during
 * init. Every row is an eAuthTypeViewHolder inflated from list_auth_item. A row click goes to
 * OnItemClick on the external listener with its position and item. Holders also ask the listener
 * through IsFirstSetup, and the answer defaults to false when no listener is set.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleDividerItemDecoration
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener
import com.im.stealthtalk.ui.recyclerviews.items.authorization.eAuthTypeViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.authorization.eRecyclerItemAuthType

class eAuthTypesRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
	: eRecyclerView<eRecyclerItemAuthType>(_context, attrs, defStyle)
{
	/**
	 * This adds IsFirstSetup to the item click callback so that holders can ask the host about
	 * setup state.
	 */
	interface eActionListener: eItemClickActionListener<eRecyclerItemAuthType>
	{
		fun IsFirstSetup(): Boolean
	}

	// INTERNAL VALUES

	var actionListener: eActionListener? = null

	// LAYOUT INITIALISATION

	init
	{
		this.overScrollMode = View.OVER_SCROLL_NEVER
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
		this.addItemDecoration(eSimpleDividerItemDecoration(_context, true))

		val holderActionListener = object : eAuthTypeViewHolder.eAuthHolderActionListener
		{
			// With no listener attached, this reports false.
			override fun IsFirstSetup(): Boolean = actionListener?.IsFirstSetup() ?: false

			override fun OnHolderClick(position: Int)
			{
				if(actionListener == null)
					return

				// The position is passed along together with the item it resolves to, and the !!
				// throws if that position has no item.
				actionListener!!.OnItemClick(position, ItemGet(position)!!)
			}
		}

		val inflater = LayoutInflater.from(_context)
		Init(object : eHolderCreator<eRecyclerItemAuthType>
		{
			override fun Create(_parent: ViewGroup, viewType: Int): eViewHolder<out eRecyclerItemAuthType, *>?
			{
				return eAuthTypeViewHolder(inflater.inflate(R.layout.list_auth_item, _parent, false),
					holderActionListener)
			}
		})

		// values() yields constants in declaration order, and only UNDEFINED is skipped.
		for(type in eAuthType.values())
			if(type != eAuthType.UNDEFINED)
				ItemAdd(eRecyclerItemAuthType(type))

		// Items are added after Init, so the adapter is told to refresh, and only when one is
		// attached.
		if(adapter != null)
			adapter!!.notifyDataSetChanged()
	}

	// UTILS

	fun SetActionListener(_actionListener: eActionListener) { actionListener = _actionListener }
}
