/*
 * Lists media-manager GIF items and forwards taps on rows to an outside listener. In the init
 * block, a holder listener resolves each tapped position to its item with ItemGet and calls the
 * listener set through ActionListenerUpdate. A holder creator handed to Init builds an
 * eMediaManagerGifViewHolder for type-0 views, each bound to that holder listener. The outside
 * listener sits behind a WeakReference, so once the caller drops it, taps do nothing.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.items.media_manager.eMediaManagerGifViewHolder

import java.lang.ref.WeakReference

class eMediaManagerGifRecyclerView
@JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyle: Int = 0
) : eRecyclerView<eSessionMediaManagerItem>(_context, _attrs, _defStyle) {

	/////////////////////////////////////////////////////
	/// Data region
	///

    private var actionListener: WeakReference<eItemActionListener<eSessionMediaManagerItem>>? = null

	///////////////////////////////////////////////////////////
	/// Constructor region
	///

    init {
        overScrollMode = View.OVER_SCROLL_NEVER

        //////////////////////////////////////////////////////////
        /// Create holder action listener

        val holderActionListener = object : eHolderActionListener {
            // Yields false if the position has no item, no listener is stored, or the reference
            // has been cleared; otherwise it returns whatever the listener answers.
            override fun OnHolderLongClick(position: Int): Boolean {
                val item = ItemGet(position)
                return if (item != null && actionListener != null) {
                    actionListener?.get()?.OnItemLongClick(position, item) ?: false
                } else {
                    false
                }
            }

            // Ignored without an item or a live listener, just like the long press.
            override fun OnHolderClick(position: Int) {
                val item = ItemGet(position)
                if (item != null && actionListener != null) {
                    actionListener?.get()?.OnItemClick(position, item)
                }
            }
        }

        ///////////////////////////////////////////////////////////
		/// Init holder creator

		Init(object : eHolderCreator<eSessionMediaManagerItem> {
			// Type 0 is the only type this creator builds, and anything else returns null; the row
			// is inflated against the parent for its layout params but is not attached to it.
			override fun Create(_parent: ViewGroup, _viewType: Int): eViewHolder<out eSessionMediaManagerItem, *>? =
				when (_viewType) {
					0 ->
						eMediaManagerGifViewHolder(
							LayoutInflater.from(_context).inflate(R.layout.list_media_manager_item_gif, _parent, false),
							holderActionListener)

					else -> null
				}
		})
	}

    ///////////////////////////////////////////////////////////////////////////
    /// Action listener methods
    ///

    fun ActionListenerUpdate (_actionListener: eItemActionListener<eSessionMediaManagerItem>?) {
        // Storing null removes the listener; a real one is held weakly so it can still be
        // collected.
        actionListener = if (_actionListener != null) WeakReference(_actionListener) else null
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Companion body
    ///

    companion object
}
