/*
 * Shows recent-history entries in a list with a single row layout and passes taps on to
 * actionListener. The init block builds one holder listener that turns a tapped position into its
 * eRecentItem via ItemGet. It then registers a creator with Init that inflates each row and hands
 * it that listener. FindByUid searches the loaded items by abRecordUid.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.items.recent.eRecentViewHolder

class eRecentRecyclerView @JvmOverloads constructor(_context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : eRecyclerView<eRecentItem>(_context, set, defStyleAttr){
	/**
	 * Read on every tap, so it can be set or replaced after construction; while it is null, clicks
	 * do nothing and long clicks return false.
	 */
	var actionListener: eItemActionListener<eRecentItem>? = null

	/**
	 * Passes ItemsForEach a predicate that compares each item's abRecordUid with uid, and returns
	 * the Int that ItemsForEach produces.
	 */
	fun FindByUid(uid: Int): Int{
		return ItemsForEach { i: Int, item: eRecentItem ->
			(item.abRecordUid == uid)
		}
	}

	init{
		// Turns off the overscroll edge effect at both ends of the list.
		overScrollMode = OVER_SCROLL_NEVER
		val inflater = LayoutInflater.from(_context)
		// One listener shared by all holders, forwarding to the current actionListener
		val holderActionListener = object : eHolderActionListener{
			override fun OnHolderLongClick(position: Int): Boolean{
				return if(actionListener != null)
					actionListener!!.OnItemLongClick(position = position, ItemGet(position)!!)
				else false
			}

			override fun OnHolderClick(position: Int) {
				actionListener?.OnItemClick(position, ItemGet(position)!!)
			}
		}
		Init(object : eHolderCreator<eRecentItem>{
			override fun Create(_parent: ViewGroup, viewType: Int): eViewHolder<out eRecentItem, *> {
				// Only view type 0 is known; any other type fails at creation with
				// IllegalArgumentException.
				return when(viewType){
					0	-> {
						eRecentViewHolder(
							inflater.inflate(R.layout.list_recent_item, _parent, false),
							holderActionListener
						)
					}

					else -> throw IllegalArgumentException("Wrong recent item type")
				}
			}
		})
	}
}
