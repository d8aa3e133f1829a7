/*
 * A list of address-book entries with linear searches by uid. Each search stops at the first
 * match, and -1 or null signals that no entry has that uid.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book

import com.im.stealthtalk.common.eMappableArrayList

class eABRecyclerItems: eMappableArrayList<eABRecyclerItem>() {

    fun Find(_uid: Int): eABRecyclerItem?
    {
        for(item in this)
        {
            if(item.Uid() == _uid)
            {
                return item
            }
        }
        return null
    }

    /**
     * Removes only the first entry with this uid and returns the index it had, so the caller can
     * report the removal at that position.
     */
    fun Delete(_uid: Int): Int
    {
        val it = listIterator()
        while (it.hasNext())
        {
            val item = it.next()
            if(item.Uid() == _uid)
            {
                // After next() has returned the match, previousIndex() is its index; for [uid 5,
                // uid 7], Delete(7) returns 1.
                val index = it.previousIndex()
                it.remove()
                return index
            }
        }
        return -1
    }

    /**
     * Same scan as Delete without removing; the index stays valid only until the list changes.
     */
    fun IndexBy(_uid: Int): Int
    {
        val it = listIterator()
        while (it.hasNext())
        {
            val item = it.next()
            if(item.Uid() == _uid)
            {
                return it.previousIndex()
            }
        }
        return -1
    }
}
