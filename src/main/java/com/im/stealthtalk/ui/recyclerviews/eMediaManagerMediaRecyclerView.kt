/*
 * Shows media-manager media items as a three-column grid and forwards taps to an outside listener.
 * Each eMediaManagerMediaViewHolder reports to the holder listener, which looks up the item with
 * ItemGet and calls the weakly held listener from ActionListenerUpdate. Init receives a three-span
 * GridLayoutManager together with the holder creator. eItemDecoration then spaces the cells using
 * a 2 dp gap converted to pixels.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.items.media_manager.eMediaManagerMediaViewHolder
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

import java.lang.ref.WeakReference

class eMediaManagerMediaRecyclerView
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

        val holderActionListener = object : eHolderActionListener {
            // False when the position has no item, no listener was set, or the weak reference is
            // empty.
            override fun OnHolderLongClick(position: Int): Boolean {
                val item = ItemGet(position)
                return if (item != null && actionListener != null) {
                    actionListener?.get()?.OnItemLongClick(position, item) ?: false
                } else {
                    false
                }
            }

            override fun OnHolderClick(position: Int) {
                val item = ItemGet(position)
                if (item != null && actionListener != null) {
                    actionListener?.get()?.OnItemClick(position, item)
                }
            }
        }

		///////////////////////////////////////////////////////////
		/// Create holder creator

		val holderCreator = object : eHolderCreator<eSessionMediaManagerItem> {
			override fun Create(_parent: ViewGroup, _viewType: Int): eViewHolder<out eSessionMediaManagerItem, *>? {
				return when (_viewType) {
					0 -> {
						val view = LayoutInflater.from(_context).inflate(
							R.layout.list_media_manager_item_media, _parent, false)
						// Square cells: one third of the parent width
						val height = _parent.measuredWidth / 3
						// The height is fixed once, when the holder is created: a parent 1080 px
						// wide gives rows 360 px high, while a parent not yet measured gives a
						// width of 0 and so a height of 0.
						view.layoutParams.height = height
						eMediaManagerMediaViewHolder(view, holderActionListener)
					}
					else -> null
				}
			}
		}

		// The 3 spans here match the one-third row height and the decoration's column count;
		// changing one without the others breaks the grid.
		Init(GridLayoutManager(_context, 3), holderCreator)

		addItemDecoration(eItemDecoration(eExtensionsInt.DpToPixel(2).toInt(), 3))
	}

    ///////////////////////////////////////////////////////////////////////////
    /// Action listener methods
    ///

    fun ActionListenerUpdate (_actionListener: eItemActionListener<eSessionMediaManagerItem>?) {
        actionListener = if (_actionListener != null) WeakReference(_actionListener) else null
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Item decoration
    ///

    private class eItemDecoration(
        private val sizeGridSpacingPx: Int,
        private val columnCount: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * Splits each row's horizontal gap by column and puts spacing above every row but the
         * first. Example with width 1080 and spacing 4 px: column width is (1080 - 8) / 3 = 357,
         * and itemOneSize is 360 - 357 = 3.
         */
        override fun getItemOffsets(_outRect: Rect, _view: View, _parent: RecyclerView, _state: RecyclerView.State) {

            // Calculate item size.
            val width = _parent.width
            val sizeColumnDpPx = ((width.toFloat() - sizeGridSpacingPx.toFloat() * (columnCount - 1)) / columnCount).toInt()
            val itemOneSize = _parent.width / columnCount - sizeColumnDpPx

            val layoutParams = _view.layoutParams as RecyclerView.LayoutParams
            val bindingAdapterPosition = layoutParams.bindingAdapterPosition

            // Positions 0 to columnCount - 1 form the first row. A position of -1, which
            // RecyclerView reports for a view with no adapter position, also lands here.
            if (bindingAdapterPosition < columnCount) {
                // This is top row
                _outRect.top = 0
            } else {
                _outRect.top = sizeGridSpacingPx
            }

            // In the example, the first column gets left 0 and right 3, the last column gets left
            // 3 and right 0, and the middle column gets 4 - 3 = 1 on each side.
            if (bindingAdapterPosition % columnCount == 0) {
                _outRect.left = 0
                _outRect.right = itemOneSize
            } else if ((bindingAdapterPosition + 1) % columnCount == 0) {
                _outRect.right = 0
                _outRect.left = itemOneSize
            } else if (bindingAdapterPosition % columnCount == 1) {
                _outRect.left = sizeGridSpacingPx - itemOneSize
                if ((bindingAdapterPosition + 2) % columnCount == 0) {
                    _outRect.right = sizeGridSpacingPx - itemOneSize
                } else {
                    _outRect.right = sizeGridSpacingPx / 2
                }
            }  else if ((bindingAdapterPosition + 2) % columnCount == 0) {
                _outRect.left = sizeGridSpacingPx / 2
                _outRect.right = sizeGridSpacingPx - itemOneSize
            } else {
                _outRect.left = sizeGridSpacingPx / 2
                _outRect.right = sizeGridSpacingPx / 2
            }

            // Vertical spacing comes only from the top offset of rows after the first.
            _outRect.bottom = 0
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Companion body
    ///

    companion object
}
