/*
 * Keeps contacts in a concurrent map keyed by each record's Uid(); adding a record with an
 * existing uid replaces and returns the previous one.
 */
package com.im.stealthtalk.api.controls.address_book_control

import java.util.concurrent.ConcurrentHashMap

class eABRecords : ConcurrentHashMap<Int, eABRecord>(6000) {

    fun FindByUid(uid: Int) : eABRecord? {
        return this[uid]
    }

    fun Add(_record : eABRecord) : eABRecord? {
        return this.put(_record.Uid(), _record)
    }

    fun Delete(uid : Int) : eABRecord? {
        return this.remove(uid)
    }

    fun Clear() {
        this.clear()
    }

    /**
     * Linear scan that returns the first record whose UidTRI matches.
     */
    fun FindByUidTRI(uidTRI: Int) : eABRecord? {
        this.entries.forEach { e ->
            if (e.value.UidTRI() == uidTRI)
                return e.value
        }
        return null
    }

    companion object
}
