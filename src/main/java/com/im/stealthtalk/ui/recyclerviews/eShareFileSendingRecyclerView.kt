/*
 * Builds rows for a file-sending screen from two holder kinds, a recipient header and per-file
 * info rows, both typed as plain eRecyclerItem. No action listener is passed to these holders.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.share.file_sending.eShareFileSendingViewType
import com.im.stealthtalk.ui.recyclerviews.items.share.file_sending.eViewHolderShareFileRecipient
import com.im.stealthtalk.ui.recyclerviews.items.share.file_sending.eViewHolderShareFileSending

class eShareFileSendingRecyclerView @JvmOverloads constructor(_context: Context, withAttrs: AttributeSet? = null, defStyleAttr: Int = 0) : eRecyclerView<eRecyclerItem>(_context, withAttrs, defStyleAttr){
	companion object{
	}

	init{
		overScrollMode = OVER_SCROLL_NEVER
		Init(object : eHolderCreator<eRecyclerItem>{
			override fun Create(_parent: ViewGroup, viewType: Int): eViewHolder<out eRecyclerItem, *>? {
				// viewType is matched against eShareFileSendingViewType ordinals, so the code that
				// assigns view types must use the same ordinals; reordering the enum constants
				// changes which layout a number selects. Unknown types yield null instead of a
				// holder.
				return when{
					viewType == eShareFileSendingViewType.HEADER.ordinal -> {
						eViewHolderShareFileRecipient(
							LayoutInflater.from(_context).inflate(R.layout.list_share_sending_file_header, _parent, false)
						)
					}

					viewType == eShareFileSendingViewType.FILE_INFO.ordinal -> {
						eViewHolderShareFileSending(
							LayoutInflater.from(_context).inflate(R.layout.list_share_sending_file_info, _parent, false)
						)
					}

					else -> null
				}

			}
		})
	}
}
