/*
 * Abstract view holder base that hands the item view and listener to eViewHolder and keeps the
 * listener visible to subclasses.
 */
package com.im.stealthtalk.ui.recycler_view_generic

import android.view.View

abstract class eViewHolderAction<eRecyclerItemType : eRecyclerItem, eActionListener>
	@JvmOverloads constructor(itemView: View, foregroundView: View = itemView, protected val actionListener: eActionListener)
		: eViewHolder<eRecyclerItemType, eActionListener>(itemView, actionListener)
