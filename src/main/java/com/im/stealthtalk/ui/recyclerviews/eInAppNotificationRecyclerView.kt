/*
 * Shows in-app notifications in a list that animates rows in and out and lets the user swipe rows
 * away. An ItemTouchHelper decides for each row whether it may be swiped, refusing ongoing items,
 * and removes a swiped row with ItemRemove. Rows come from an adapter built from the item class, a
 * comparator and a holder factory. Clicks go through one shared holder listener to the
 * eActionListener set by SetActionListener.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recyclerviews.animators.eSlideInDownAnimator
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.eInAppNotificationHolder
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem
import com.im.stealthtalk.ui.utils.comparators.eInAppNotificationsRecyclerItemComparator

class eInAppNotificationRecyclerView @JvmOverloads constructor(
    _context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0, attachToRoot: Boolean = false
) : eRecyclerView<eInAppNotificationRecyclerItem>(_context, attrs, defStyle, attachToRoot) {

    private val TAG = "eInAppNotificationRecyclerView"

    /**
     * Add and remove animation length in milliseconds, the unit RecyclerView item animators use.
     */
    private val DURATION_ITEM = 300L

    private var actionListener: eActionListener? = null

    init {

        ItemTouchHelper(object : ItemTouchHelper.Callback() {

            // Built with zero drag flags, so no row can be dragged, and with START and END in the
            // swipe part.
            private val DEFAULT_MOVEMENT_FLAG =
                makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.START or ItemTouchHelper.END))

            override fun getMovementFlags(_recyclerView: RecyclerView, _viewHolder: RecyclerView.ViewHolder): Int {
                val pos = _viewHolder.adapterPosition
                return if (pos != RecyclerView.NO_POSITION) {
                    // An item whose Ongoing() is true gets zero flags and cannot be swiped; a
                    // holder with NO_POSITION, as during a pending adapter update, falls back to
                    // the default flags.
                    if (ItemGet(pos)?.Ongoing() == true) {
                        return makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, 0)
                    }
                    DEFAULT_MOVEMENT_FLAG
                } else {
                    DEFAULT_MOVEMENT_FLAG
                }
            }

            // Returning false means no move is ever applied.
            override fun onMove(_recyclerView: RecyclerView, _viewHolder: RecyclerView.ViewHolder, _target: RecyclerView.ViewHolder): Boolean =
                false

            override fun onSwiped(_viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Removes the swiped row's item through ItemRemove; nothing here offers an undo.
                ItemRemove(_viewHolder.adapterPosition)
            }
        }).attachToRecyclerView(this)

        itemAnimator = eSlideInDownAnimator(LinearOutSlowInInterpolator()).apply {
            // With change animations off, an updated row is rebound in place instead of being
            // cross-faded.
            supportsChangeAnimations = false
            addDuration = DURATION_ITEM
            removeDuration = DURATION_ITEM
        }

        // Forwards a click on a notification holder to the view's listener with the clicked item
        val holderActionListener = object : eInAppNotificationHolder.eActionListener {
            override fun OnItemClick(_position: Int) {
                actionListener?.OnInAppNotificationClick(ItemGet(_position)!!)
            }
        }

        val inflater = LayoutInflater.from(_context)

        // Unlike the other lists, the adapter is built here from the item class, the comparator
        // and the holder factory.
        Init(eRecyclerSortedListAdapter(
                eInAppNotificationRecyclerItem::class.java, eInAppNotificationsRecyclerItemComparator(),
                { _parent, viewType ->
                    eInAppNotificationHolder(inflater.inflate(R.layout.notification_in_app,
                            _parent, false), holderActionListener)
                }))
        // Adapter changes may resize the list itself, so RecyclerView requests a full layout when
        // they happen.
        setHasFixedSize(false)
    }

    fun SetActionListener(_actionListener: eActionListener) {
        actionListener = _actionListener
    }

    interface eActionListener {
        fun OnInAppNotificationClick(item: eInAppNotificationRecyclerItem)
    }

    /**
     * Passes ItemsForEach a predicate matching the notification whose ID() equals _id, and returns
     * its Int result.
     */
    fun FindById(_id: Int): Int = ItemsForEach { index, item -> item.ID() == _id }
}
