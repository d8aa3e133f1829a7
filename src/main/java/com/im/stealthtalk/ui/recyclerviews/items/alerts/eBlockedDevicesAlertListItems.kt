package com.im.stealthtalk.ui.recyclerviews.items.alerts

/**
 * An `ArrayList` of device alert items that adds lookups by device ID. The overridden members only
 * pass through to `ArrayList`.
 */
class eBlockedDevicesAlertListItems : ArrayList<eDeviceRecyclerItem>() {
    override operator fun contains(_item: eDeviceRecyclerItem): Boolean {
        return super.contains(_item)
    }

    override fun indexOf(_item: eDeviceRecyclerItem): Int {
        return super.indexOf(_item)
    }

    override fun lastIndexOf(_item: eDeviceRecyclerItem): Int {
        return super.lastIndexOf(_item)
    }

    override fun remove(_item: eDeviceRecyclerItem): Boolean {
        return super.remove(_item)
    }

    override fun removeAt(_index: Int): eDeviceRecyclerItem {
        return super.removeAt(_index)
    }

    override val size: Int
        get() = super.size

    /**
     * A linear scan that returns the first item whose `DeviceID()` matches, or null when none
     * does. It costs O(n) per call.
     */
    fun Find(_deviceID: String): eDeviceRecyclerItem? {
        for (Item in this) {
            if (Item.DeviceID() == _deviceID) return Item
        }
        return null
    }

    // Index of the first item with this device ID, or -1
    fun Delete(_deviceID: String): Int {
        // After `next()`, `previousIndex()` is the index of the element just returned. For
        // example, a match on the third element returns 2.
        val It = this.listIterator()
        while (It.hasNext()) {
            if (It.next().DeviceID() == _deviceID) return It.previousIndex()
        }
        return -1
    }
}
