/*
 * Shows blocked devices as a list with a divider between rows. Its init block adds the divider
 * decoration, then gives Init a holder factory that inflates list_blocked_devices_item for each
 * row and wraps it in eBlockedDevicesViewHolder; no click listener is wired here.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleDividerItemDecoration
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.blocked_devices.eBlockedDeviceRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.items.blocked_devices.eBlockedDevicesViewHolder

class eBlockedDevicesRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    eRecyclerView<eBlockedDeviceRecyclerItem>(_context, attrs, defStyle) {
    init {
        addItemDecoration(eSimpleDividerItemDecoration(_context, true))
        val inflater = LayoutInflater.from(_context)
        Init(object : eHolderCreator<eBlockedDeviceRecyclerItem> {
            override fun Create(
                _parent: ViewGroup,
                viewType: Int
            ): eViewHolder<out eBlockedDeviceRecyclerItem, *> {
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params while leaving attachment to RecyclerView, which rejects a view
                // that already has a parent; viewType is ignored, so every row uses one layout.
                return eBlockedDevicesViewHolder(
                    inflater.inflate(
                        R.layout.list_blocked_devices_item,
                        _parent,
                        false
                    )
                )
            }
        })
    }
}
