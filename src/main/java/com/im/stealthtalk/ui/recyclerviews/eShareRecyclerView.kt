/*
 * Displays files chosen for sharing as a list, creating one eViewHolderShareFile per row from
 * list_share_item_file. The view type is ignored and no action listener is set up, so this class
 * only handles holder creation.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.share.share_preview.eRecyclerItemShareFile
import com.im.stealthtalk.ui.recyclerviews.items.share.share_preview.eViewHolderShareFile

class eShareRecyclerView @JvmOverloads constructor(_context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) : eRecyclerView<eRecyclerItemShareFile>(_context, set, defStyleAttr) {
	// statics ////
	companion object{
	}

	////	statics

	init{
		overScrollMode = OVER_SCROLL_NEVER

		Init(object : eHolderCreator<eRecyclerItemShareFile> {
			override fun Create(
                _parent: ViewGroup,
                viewType: Int
            ): eViewHolder<out eRecyclerItemShareFile, *> {
				// Inflating with the parent but without attaching lets the row take the parent's
				// layout params while RecyclerView adds the row itself.
				return eViewHolderShareFile(
					LayoutInflater.from(_context)
						.inflate(R.layout.list_share_item_file, _parent, false)
				)
			}
		})
	}
}
