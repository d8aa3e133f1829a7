/*
 * Wraps a chat row's integer type code and answers classification questions by comparing it
 * against fixed sets of codes. The same code is handed to the recycler as its view type. uidTRI
 * and dtLast are carried for subclasses, and dtLast is the only field that can change.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageType

abstract class eChatItem(
    @eChatMessageType itemType: Int,
    uidTRI: Int,
    dtLast: Long
): eRecyclerItem
{
    val itemType = itemType

    val uidTRI = uidTRI

    var dtLast = dtLast

    // Returns the type code unchanged, so each code gets its own view type.
    override fun GetViewType(): Int
    {
        return itemType
    }

    fun IsMessage(): Boolean
    {
        // all kinds of message items
        return (
            itemType != 1 &&
            itemType != 8 &&
            itemType != 19 &&
            itemType != 20 &&
            itemType != 21
        );
    }

    // Only codes 1 and 8 are excluded here, so 19, 20 and 21 count as groupable even though
    // IsMessage rejects them.
    fun IsGroupable(): Boolean
    {
        return (
            itemType != 1 &&
            itemType != 8
        );
    }

    fun IsImage(): Boolean
    {
        return (
            itemType == 3 ||
            itemType == 5
        );
    }

    fun IsGif(): Boolean
    {
        return (
            itemType == 13 ||
            itemType == 14
        );
    }

    fun IsTextMessage(): Boolean
    {
        return (
            itemType == 4 ||
            itemType == 2
        );
    }

    fun IsFileTransfer(): Boolean
    {
        return (
            itemType == 11 ||
            itemType == 12
        );
    }

    fun IsIncomingTextMessage(): Boolean
    {
        return (
            itemType == 2
        );
    }

    // Of the paired kinds, the outgoing codes are 5 (image), 14 (gif), 4 (text) and 11 (file).
    fun IsOutgoing(): Boolean
    {
        return (
            itemType == 7 ||
            itemType == 5 ||
            itemType == 14 ||
            itemType == 4 ||
            itemType == 9 ||
            itemType == 11 ||
            itemType == 21
        );
    }

    fun IsOutgoingTextMessage(): Boolean
    {
        return (
            itemType == 4
        );
    }
}
