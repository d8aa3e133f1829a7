/*
 * An immutable value holder for one device alert, with five strings exposed through getters. The
 * alert view holder reads it, and the alert list finds it by `DeviceID`.
 */
package com.im.stealthtalk.ui.recyclerviews.items.alerts

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eDeviceRecyclerItem(

        private val time: String,
        private val device: String,
        private val ip: String,
        private val location: String,
        private val deviceID: String
) : eRecyclerItem {

    fun Time(): String {
        return time
    }

    fun Device(): String {
        return device
    }

    fun Ip(): String {
        return ip
    }

    fun Location(): String {
        return location
    }

    fun DeviceID(): String {
        return deviceID
    }

    /**
     * Every item returns view type 0, so all of them share one layout.
     */
    override fun GetViewType(): Int {
        return 0
    }
}
