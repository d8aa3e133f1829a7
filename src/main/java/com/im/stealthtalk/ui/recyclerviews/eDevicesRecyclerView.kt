/*
 * Shows device alerts in a vertical list where each row offers an it-was-me action and a block
 * action. Every row inflates list_alert_item into an eBlockedDevicesAlertViewHolder sharing one
 * holder listener, which maps the clicked position to its item through ItemGet and forwards it to
 * the eActionListener set by SetActionListener. FindByDeviceId searches the current items by
 * device ID.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eBlockedDevicesAlertViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eDeviceRecyclerItem

class eDevicesRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : eRecyclerView<eDeviceRecyclerItem>(_context, attrs, defStyle) {

    /**
     * Null until SetActionListener runs, so button clicks before that do nothing.
     */
    private var actionListener: eActionListener? = null

    interface eActionListener {
        fun OnItWasMe(item: eDeviceRecyclerItem)
        fun OnBlock(item: eDeviceRecyclerItem)
    }

    init {
        val inflater = LayoutInflater.from(_context)
        // Forwards the holder's button clicks to the view's listener with the clicked item
        val blockedDevicesActionListener = object : eBlockedDevicesAlertViewHolder.eActionListener {
            override fun OnItWasMeClick(_position: Int) {
                // The !! throws if the position has no item, so each click must come from a
                // position the list still holds.
                actionListener?.OnItWasMe(ItemGet(_position)!!)
            }

            override fun OnBlockClick(_position: Int) {
                actionListener?.OnBlock(ItemGet(_position)!!)
            }
        }
        // Uses a top-to-bottom, non-reversed LinearLayoutManager and a factory that ignores
        // viewType, so all rows share one layout.
        Init(LinearLayoutManager(_context, LinearLayoutManager.VERTICAL, false), object : eHolderCreator<eDeviceRecyclerItem> {
            override fun Create(
                _parent: ViewGroup,
                viewType: Int
            ): eViewHolder<out eDeviceRecyclerItem, *> {
                return eBlockedDevicesAlertViewHolder(
                    inflater.inflate(
                        R.layout.list_alert_item,
                        _parent,
                        false
                    ), blockedDevicesActionListener
                )
            }
        })
    }

    fun SetActionListener(actionListener: eActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Passes ItemsForEach a predicate matching an item whose DeviceID equals _deviceID exactly,
     * and returns its result unchanged.
     */
    fun FindByDeviceId(_deviceID: String) = ItemsForEach { _, item ->
        item.DeviceID() == _deviceID
    }
}
