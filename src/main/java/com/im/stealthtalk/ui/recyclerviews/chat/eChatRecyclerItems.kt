/*
 * Holds the chat list's items in an ArrayList and keeps a running count of self-destructing
 * messages, so HasSelfDestruct answers without scanning. Both add overloads raise the count,
 * removeAt lowers it and clear resets it, so the count is only accurate for items that pass
 * through those methods. AddMessage places history items by itemUid at either end of the list and
 * returns the index it used. Find and IndexOfMessage look up messages by itemUid with a linear
 * scan.
 */
package com.im.stealthtalk.ui.recyclerviews.chat

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemHistory
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage

class eChatRecyclerItems : ArrayList<eChatItem>() {

    /***** variables *****/

    override operator fun contains(element: eChatItem): Boolean {
        return super.contains(element)
    }
    override val size: Int
        get() = super.size
    override fun indexOf(element: eChatItem): Int {
        return super.indexOf(element)
    }
    override fun lastIndexOf(element: eChatItem): Int {
        return super.lastIndexOf(element)
    }
    override fun remove(element: eChatItem): Boolean {
        return super.remove(element)
    }

    /**
     * Number of held items that are an eChatItemMessage with IsSelfDestruct() true.
     */
    private var selfDestructMessagesCount = 0

    /***** functions *****/

    /* super ArrayList function - add(index: Int, element) */
    override
    fun add(index: Int, element: eChatItem) {
        super.add(index, element)

        // The flag is read when the item is added, so the count stays right only if IsSelfDestruct
        // gives the same answer when the item is removed.
        if( element is eChatItemMessage && element.IsSelfDestruct() )
            selfDestructMessagesCount++
    }

    //requires override cause we must check count of messages
    override
    fun add(element: eChatItem): Boolean {
        super.add(element)
        if(element is eChatItemMessage && element.IsSelfDestruct())
            selfDestructMessagesCount++

        return true
    }

    /* super ArrayList function - removeAt(index) */
    override
    fun removeAt(index: Int): eChatItem {
        val deletedItem = super.removeAt(index)
        if( deletedItem is eChatItemMessage && deletedItem.IsSelfDestruct() )
            selfDestructMessagesCount--

        return deletedItem
    }

    override
    fun clear() {
        super.clear()
        // Every item is gone after the clear, so nothing is left to count.
        selfDestructMessagesCount = 0
    }

    /* add to sorted position */
    public fun AddMessage( _item : eChatItemHistory, _log_output : Boolean ): Int {
        // Holds the returned index: 0 for the first item or for a front insert, and size - 1 after
        // an append. If no case fits, the item is not added and 0 is still returned. Only the two
        // ends are tried, so an itemUid that falls between existing ones, or equals one, is never
        // inserted.
        var oldPosition_afterPrev: Int
        eLog.DEBUG("eChatRecyclerItems", "[AddMessage] old insertion position/" + (if (_log_output) 0 else size))
        /* if history is empty, just add the message */
        if (isEmpty()) {
            eLog.DEBUG("eChatRecyclerItems", "[AddMessage] add first item (" + _item.itemUid + ")")
            add(_item)

            oldPosition_afterPrev = 0
        } else {
            /*
            * Check if item can be inserted to end of list
            */
            val lastItem = last()
            // Appends only when the last item is a history item with a smaller itemUid. For
            // example, a last itemUid of 10 and a new one of 12 returns size - 1, which is read
            // after the add.
            if ( (lastItem is eChatItemHistory) && ( _item.itemUid > lastItem.itemUid ) ) {
                eLog.DEBUG("eChatRecyclerItems", "[AddMessage] insert(" + _item.itemUid + ") to last position after(" + lastItem.itemUid + ")")
                add(_item)

                oldPosition_afterPrev = size - 1
            } else {
                val firstItem = first()
                if(firstItem is  eChatItemHistory) {
                    /* insert item in beginning of list */
                    if((_item.itemUid < firstItem.itemUid)) {
                        eLog.DEBUG("eChatRecyclerItems",
                            "[AddMessage] insert(" + _item.itemUid + ") to first position before(" + firstItem.itemUid + ")")
                        add(0, _item)

                        oldPosition_afterPrev = 0
                    }
                    else
                    {
                        eLog.ERROR("eChatRecyclerItems", "[AddMessage] impossible insertion")
                        oldPosition_afterPrev = 0
                    }
                }
                else
                {
                    /* get first eChatItemHistory() type item */
                    val firstHistoryItem: eChatItemHistory? = this.firstOrNull{ it is eChatItemHistory } as eChatItemHistory?
                    if(firstHistoryItem != null) {
                        if(_item.itemUid < firstHistoryItem.itemUid) {
                            eLog.DEBUG("eChatRecyclerItems",
                                    "[AddMessage] insert(" + _item.itemUid + ") to first position before not message item. First item is (" +
                                            firstHistoryItem.itemUid + ")")
                            add(0, _item)

                            oldPosition_afterPrev = 0
                        }
                        else
                        {
                            eLog.ERROR("eChatRecyclerItems", "[AddMessage] impossible insertion")
                            oldPosition_afterPrev = 0
                        }
                    }
                    else
                    {
                        // The list has items but none of them is a history item, so there is
                        // nothing to compare against and the item is left out.
                        eLog.ERROR("eChatRecyclerItems", "[AddMessage] impossible insertion")
                        oldPosition_afterPrev = 0
                    }
                }
            }
        }

        return oldPosition_afterPrev
    }

    /* returns eChatItemMessage with uid or null */
    public fun Find( uid : Int ): eChatItemMessage? {
        var item: eChatItem?
        var iter = iterator()
        while ( iter.hasNext() ) {
            item = iter.next()
            // A true IsMessage() is taken to mean the item is an eChatItemMessage, and the cast
            // throws otherwise. The first match wins when itemUids repeat.
            if( item!!.IsMessage() && (item as eChatItemMessage).itemUid == uid )
                return item
        }

        return null
    }

    /* returns position of eChatItemMessage with uid or -1 */
    public fun IndexOfMessage( uid : Int ): Int {
        var item: eChatItem?
        var i = 0
        var iter = iterator()
        while ( iter.hasNext() ) {
            item = iter.next()
            if( item!!.IsMessage() && (item as eChatItemMessage).itemUid == uid )
                return i

            // i counts every item, message or not, so the result indexes this whole list.
            i++
        }

        return -1
    }
    public fun HasSelfDestruct(): Boolean {
        return selfDestructMessagesCount > 0
    }

    /***** companion block *****/
    companion object {

    }
}
