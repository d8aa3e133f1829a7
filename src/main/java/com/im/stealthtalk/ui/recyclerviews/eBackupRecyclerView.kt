/*
 * List of backup entries, each shown by an eBackupViewHolder inflated from list_backup_item for
 * every viewType. A long press is resolved to its item and forwarded to OnBackupLongClick on the
 * external listener. Plain taps are ignored.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.items.backup.eBackupRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.backup.eBackupViewHolder

class eBackupRecyclerView  @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
	: eRecyclerView<eBackupRecyclerItem>(_context, attrs, defStyle)
{
	interface eActionListener
	{
		fun OnBackupLongClick(item: eBackupRecyclerItem)
	}

	// INTERNAL VALUES

	var actionListener: eActionListener? = null

	// LAYOUT INITIALISATION

	init
	{
		this.overScrollMode = View.OVER_SCROLL_NEVER

		val holderActionListener = object : eHolderActionListener
		{
			override fun OnHolderLongClick(position: Int): Boolean
			{
				if(actionListener == null)
					return false

				actionListener!!.OnBackupLongClick(ItemGet(position)!!)
				// Once a listener has been notified, true is returned, so the long press counts as
				// consumed. Without a listener the earlier return yields false.
				return true
			}

			// This is left empty, so tapping a backup row triggers nothing.
			override fun OnHolderClick(position: Int)
			{
			}
		}

		val inflater = LayoutInflater.from(_context)
		Init(object : eHolderCreator<eBackupRecyclerItem>
		{
			override fun Create(_parent: ViewGroup, viewType: Int): eViewHolder<out eBackupRecyclerItem, *>?
			{
				return eBackupViewHolder(
					inflater.inflate(R.layout.list_backup_item, _parent, false),
					holderActionListener)
			}
		})
	}

	// UTILS

	fun ActionListener(_actionListener: eActionListener) { actionListener = _actionListener }
}
