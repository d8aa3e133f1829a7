/*
 * Lists virtual phone number billing plans, each held as an eAccountSettings, and forwards row
 * taps to actionListener. Every row uses the same layout and holder, whatever the view type. A
 * shared holder listener maps the tapped position back to its item with ItemGet before calling the
 * listener, so holders only need to report positions.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.types.eAccountSettings
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.items.registration.eViewHolderVirtualPhoneNumberBillingPlan

class eRegistrationVirtualPhoneNumberBillingRecyclerView @JvmOverloads constructor(_context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : eRecyclerView<eAccountSettings>(_context, set, defStyleAttr){
	companion object{
	}

	/**
	 * Optional and checked at each event, so it may be assigned after the view is inflated; while
	 * it is null, taps are dropped and long presses report false.
	 */
	var actionListener: eItemActionListener<eAccountSettings>? = null

	init{
		overScrollMode = OVER_SCROLL_NEVER
		// One listener shared by all holders, forwarding to the current actionListener
		val holderActionListener = object : eHolderActionListener{
			override fun OnHolderLongClick(position: Int): Boolean{
				if(actionListener != null)
					// True comes back only when the listener itself returns true; ItemGet must
					// return an item for the position, since !! throws on null.
					if(actionListener!!.OnItemLongClick(position = position, ItemGet(position)!!))
						return true
				return false
			}

			override fun OnHolderClick(position: Int) {
				actionListener?.OnItemClick(position, ItemGet(position)!!)
			}
		}
		Init(object : eHolderCreator<eAccountSettings>{
			override fun Create(_parent: ViewGroup, viewType: Int): eViewHolder<out eAccountSettings, *> {
				return eViewHolderVirtualPhoneNumberBillingPlan(
					LayoutInflater.from(_context).inflate(
						R.layout.list_registration_virtual_phone_number_billing,
						_parent,
						false
					),
					holderActionListener
				)
			}
		})
	}
}
