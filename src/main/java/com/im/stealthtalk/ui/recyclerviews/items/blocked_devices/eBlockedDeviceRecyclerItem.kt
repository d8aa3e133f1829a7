/*
 * Carries one registering device's name, state, info text and date for the blocked devices list;
 * the name, info and date are already strings.
 */
package com.im.stealthtalk.ui.recyclerviews.items.blocked_devices

import com.im.stealthtalk.api.controls.account_control.enums.eAccountRegisteringDeviceState
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eBlockedDeviceRecyclerItem(
    // Variables
    private val name: String,
    private val state: eAccountRegisteringDeviceState,
    private val info: String,
    private val date: String) : eRecyclerItem {
    // Get functions
    fun GetName(): String {
        return name
    }

    fun GetState(): eAccountRegisteringDeviceState {
        return state
    }

    fun GetInfo(): String {
        return info
    }

    fun GetDate(): String {
        return date
    }

    /**
     * Every item returns view type 0, so the list uses a single row layout.
     */
    override fun GetViewType(): Int {
        return 0
    }
}
