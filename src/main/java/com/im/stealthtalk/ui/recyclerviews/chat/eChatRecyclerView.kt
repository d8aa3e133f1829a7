package com.im.stealthtalk.ui.recyclerviews.chat

import android.content.Context
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderBlocked
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.holders.eChatFooterHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.eChatHolderSystemNotification
import com.im.stealthtalk.ui.recyclerviews.chat.holders.eChatMsgHolderDateSeparator
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatHolderSystemNotificationCallIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingBlocked
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingFile
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingGif
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingGifFile
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingImage
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingImageFile
import com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming.eChatMsgHolderIncomingText
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatHolderSystemNotificationCallOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatMsgHolderOutgoingFile
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatMsgHolderOutgoingGif
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatMsgHolderOutgoingGifFile
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatMsgHolderOutgoingImage
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatMsgHolderOutgoingImageFile
import com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing.eChatMsgHolderOutgoingText
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemHistory
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

/**
 * Chat list view. Per-item state is kept here rather than in the items: selection and expansion
 * are keyed by item uid, and unread animation is keyed by adapter position. The adapter built in
 * init shares the same items collection.
 */
class eChatRecyclerView @JvmOverloads constructor(
    _context: Context,
    _attributes: AttributeSet? = null,
    _defStyleAttr: Int = 0
) : eRecyclerView<eChatItem>(_context, _attributes, _defStyleAttr, false) {

    companion object
    {
        private const val TAG = "eChatRecyclerView"
    }

    /**
     * eChatItemActionListener
     */

    interface eChatItemActionListener
    {
        fun OnImageMessageClick(_message: eChatItemMessage)
        fun IsForeground(): Boolean
        fun OnOutsideClick()
        fun SecureToggle()
        fun OnSelectionChanged(_count: Int)
    }

    /**
     * eChatHolderActionListenerImpl
     */

    private inner class eChatHolderActionListenerImpl : eChatMsgHolderIncoming.eChatIncomingHolderActionListener 
    {
        // Selection is stored by uid, so it stays with the item when rows shift. Non-message items
        // always report false.
        override fun IsSelected(_adapter_position: Int): Boolean
        {
            val item: eChatItem? = ItemGet(_adapter_position)
            if((item != null) && (item is eChatItemMessage))
                return selectedMessages.get(item.itemUid, false)

            return false
        }

        override fun IsExpanded(_adapter_position: Int): Boolean
        {
            val item: eChatItem? = ItemGet(_adapter_position)
            if(item is eChatItemMessage)
                return expandedMessages.get(item.itemUid, false)

            return false
        }

        override fun IsSelectionEnabled(): Boolean 
        { 
            return(this@eChatRecyclerView.IsSelectionEnabled()) 
        }

        // Click priority runs top to bottom. A protected message with hidden content only calls
        // SecureToggle. In selection mode the click toggles selection. Otherwise an image opens,
        // and any other message toggles expansion. With no listener set, nothing happens, not even
        // expansion.
        override fun OnHolderClick(_adapter_position: Int)
        {
            if(null == actionListener)
                return

            val item: eChatItem? = ItemGet(_adapter_position)
            if((item == null) || (item !is eChatItemMessage))
                return

            val message: eChatItemMessage = item

            if(message.isProtected && message.isContentHidden)
            {
                actionListener?.SecureToggle()
            }
            else
            if(IsSelectionEnabled())
                ToggleSelection(message.itemUid, _adapter_position)
            else
            if(item.IsImage())
            {
                actionListener?.OnImageMessageClick(message)
            }
            else
            {
                // Only expanded uids are stored. Collapsing deletes the key, so the array never
                // holds false entries.
                if(expandedMessages.get(message.itemUid, false) == false)
                    expandedMessages.put(message.itemUid, true)
                else
                    expandedMessages.delete(message.itemUid)
                ItemUpdate(_adapter_position)
            }
        }

        // Only history items can be selected by long click. Returning false for other items leaves
        // the long click unconsumed.
        override fun OnHolderLongClick(_adapter_position: Int): Boolean
        {
            val item: eChatItem? = ItemGet(_adapter_position)
            if(item is eChatItemHistory)
                ToggleSelection(item.itemUid, _adapter_position)
            else
                return(false)
            return(true)
        }

        // Unread animation flags are keyed by adapter position, not uid, so they belong to
        // whatever item occupies that position.
        override fun AddUnreadAnimation(_adapter_position: Int) 
        {
            unreadAnimations.put(_adapter_position, true)
        }

        override fun RemoveUnreadAnimation(_adapter_position: Int) 
        {
            unreadAnimations.delete(_adapter_position)
        }

        override fun NeedUnreadAnimation(_adapter_position: Int): Boolean
        {
            return(unreadAnimations.get(_adapter_position, false))
        }

        override fun IsForeground(): Boolean
        {
            // Reports false when no listener is set.
            if((actionListener != null) && actionListener!!.IsForeground())
                return(true)
            return(false)
        }

        // History items toggle expansion here as well. The listener is told about the outside
        // click for every item type.
        override fun OnOutSideClick(_adapter_position: Int)
        {
            val item: eChatItem? = ItemGet(_adapter_position)
            if (item is eChatItemHistory)
            {
                if (expandedMessages.get(item.itemUid, false) == false)
                    expandedMessages.put(item.itemUid, true)
                else
                    expandedMessages.delete(item.itemUid)
                ItemUpdate(_adapter_position)
            }

            if(null != actionListener)
                actionListener?.OnOutsideClick()
        }
    }

    /**
     * Selection is cleared before the row is removed. DispatchSelectionChanged fires only if the
     * uid was actually selected, which the size comparison detects. Removing the last selected
     * item therefore also ends selection mode.
     */
    fun ItemRemove(_item: eChatItem)
    {
        if(IsSelectionEnabled() && _item.IsMessage())
        {
            if(_item is eChatItemMessage)
            {
                val oldsize: Int = selectedMessages.size()
                selectedMessages.delete(_item.itemUid)
                if(oldsize != selectedMessages.size())
                    DispatchSelectionChanged()
            }
        }

        // After the removal, idx - 1 holds the item that preceded the removed one. If that item is
        // a date separator, it is removed as well.
        val idx: Int = items.indexOf(_item)
        ItemRemove(idx)

        if(idx > 1)
        {
            // view type 1 is the date separator
            if((items[idx - 1] as eChatItem).GetViewType() == 1)
            {
                ItemRemove((idx - 1))
            }
        }
    }

    fun ItemUpdate(_item: eChatItem)
    {
        val idx: Int = items.indexOf(_item)
        ItemUpdate(idx)
    }

    /**
     * Redraws every row that is at least partly on screen so self-destruct state refreshes. Either
     * position is -1 when no rows are laid out, and then nothing is updated.
     */
    fun SelfDestructUpdate()
    {
        eLog.DEBUG(TAG, "[SelfDestructUpdate]")
        val manager = linearLayoutManager

        val start: Int = manager.findFirstVisibleItemPosition()
        val end: Int = manager.findLastVisibleItemPosition()

        if((start != -1) && (end != -1))
            ItemUpdateRange(start, (end - start))
    }

    fun SetActionListener(_listener: eChatItemActionListener?)
    {
        actionListener = _listener
    }

    /**
     * There is no separate selection-mode flag. The mode is on exactly while at least one uid is
     * selected.
     */
    fun IsSelectionEnabled(): Boolean { return(selectedMessages.size() != 0) }

    /**
     * Like SelfDestructUpdate, but limited to fully visible rows, so an edge row that is only
     * partly shown is not refreshed here.
     */
    fun UpdateVisibleItems()
    {
        val manager = linearLayoutManager

        val start: Int = manager.findFirstCompletelyVisibleItemPosition()
        val end: Int = manager.findLastCompletelyVisibleItemPosition()

        if((start != -1) && (end != -1))
            ItemUpdateRange(start, (end - start))
    }

    fun GetLastVisibleItem(_completely: Boolean): Int
    {
        return(if(_completely) linearLayoutManager.findLastCompletelyVisibleItemPosition() else linearLayoutManager.findLastVisibleItemPosition())
    }
    fun GetFirstVisibleItem(_completely: Boolean): Int
    {
        return(if(_completely) linearLayoutManager.findFirstCompletelyVisibleItemPosition() else linearLayoutManager.findFirstVisibleItemPosition())
    }


    /**
     * Every row is redrawn because selected rows may be anywhere in the list. The listener then
     * receives a count of 0.
     */
    fun DisableSelection()
    {
        if(IsSelectionEnabled())
        {
            selectedMessages.clear()
            ItemsUpdateAll()
            DispatchSelectionChanged()
        }
    }

    /**
     * Each selected uid's expansion is inverted on its own. With one expanded and one collapsed,
     * the result is one collapsed and one expanded. Selection itself is kept.
     */
    fun ToggleSelected()
    {
        if(IsSelectionEnabled())
        {
            for(i in 0 until selectedMessages.size())
            {
                val id: Int = selectedMessages.keyAt(i)
                if(expandedMessages.get(id, false) == false)
                    expandedMessages.put(id, true)
                else
                    expandedMessages.delete(id)
            }
            ItemsUpdateAll()
        }
    }

    /**
     * Uids come back in SparseBooleanArray key order, which is ascending uid, not list order. An
     * empty list means nothing is selected.
     */
    fun GetSelectedUids(): ArrayList<Int>
    {
        val uids = ArrayList<Int>()

        for(i in 0 until selectedMessages.size())
            uids.add(selectedMessages.keyAt(i))

        return(uids)
    }

    /**
     * Returns INVALID_ID when the uid is not loaded. Otherwise the position comes from
     * IndexOfMessage.
     */
    fun GetPositionByUid(_uid: Int): Int
    {
        return(
            if(items.Find(_uid) != null)
                items.IndexOfMessage(_uid)
            else
                with(eExtensionsInt) { Int.INVALID_ID }
        )
    }

    fun IsItemLoaded(_uid: Int): Boolean
    {
        return(items.Find(_uid) != null)
    }

    /**
     * Every toggle redraws the one row and reports the new selected count. Selecting the first uid
     * enters selection mode, and deselecting the last one leaves it.
     */
    private fun ToggleSelection(_uid: Int, _adapter_position: Int)
    {
        if(selectedMessages.get(_uid, false) == false)
            selectedMessages.put(_uid, true)
        else
            selectedMessages.delete(_uid)

        ItemUpdate(_adapter_position)
        DispatchSelectionChanged()
    }

    private fun DispatchSelectionChanged()
    {
        if(actionListener != null)
            actionListener!!.OnSelectionChanged(selectedMessages.size())
    }

    /**
     * PRIVATE
     */

    private var actionListener: eChatItemActionListener? = null
    private val items = eChatRecyclerItems()
    /**
     * Keyed by adapter position, filled and cleared by the holders through the listener.
     */
    private var unreadAnimations = SparseBooleanArray()
    /**
     * Keyed by item uid, and only true values are stored. Its size is the selected count.
     */
    private var selectedMessages = SparseBooleanArray()
    /**
     * Keyed by item uid, and only true values are stored.
     */
    private var expandedMessages = SparseBooleanArray()
    private val linearLayoutManager : LinearLayoutManager

    /**
     * INIT
     */

    init
    {
        val inflater: LayoutInflater = LayoutInflater.from(_context)
        val holderActionListener: eChatHolderActionListenerImpl = eChatHolderActionListenerImpl()
        val creator: eHolderCreator<eChatItem> =
            object: eHolderCreator<eChatItem> 
            {
                override fun Create(_parent: ViewGroup,
                                    _obj_type: Int): eViewHolder<out eChatItem, *>?
                {
                    // These numbers must match the values returned by each item's GetViewType.
                    // ItemRemove relies on 1 meaning the date separator. An unmatched type falls
                    // through to return null.
                    when (_obj_type)
                    {
                        1 ->
                            return eChatMsgHolderDateSeparator(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_date_separator,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        2 -> 
                            return eChatMsgHolderIncomingText(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_incoming,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        6 ->
                            return eChatMsgHolderIncomingBlocked( 
                                inflater.inflate(
                                    R.layout.list_chat_item_message_incoming_blocked,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        4 -> 
                            return eChatMsgHolderOutgoingText(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_outgoing,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        // The footer is the only holder built from the context rather than from an
                        // inflated layout.
                        8 -> 
                            return eChatFooterHolder(
                                _context, 
                                holderActionListener
                            )

                        7 ->
                            return eChatMsgHolderBlocked(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_outgoing_blocked,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        11 -> 
                            return eChatMsgHolderOutgoingFile(
                                inflater.inflate(
                                    R.layout.list_chat_item_file_outgoing,
                                    _parent,
                                    false
                                ), holderActionListener
                            )
                            
                        12 -> 
                            return eChatMsgHolderIncomingFile(
                                inflater.inflate(
                                    R.layout.list_chat_item_file_incoming,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        // The GIF file holders (15, 16) reuse the image file layouts, and the GIF
                        // message holders (13, 14) reuse the image message layouts.
                        17 -> 
                            return eChatMsgHolderOutgoingImageFile(
                                inflater.inflate(
                                    R.layout.list_chat_item_file_image_outgoing,
                                    _parent,
                                    false
                                ), holderActionListener
                            )
                            
                        18 -> 
                            return eChatMsgHolderIncomingImageFile(
                                inflater.inflate(
                                    R.layout.list_chat_item_file_image_incoming,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        15 ->
                            return eChatMsgHolderOutgoingGifFile(
                                inflater.inflate(
                                    R.layout.list_chat_item_file_image_outgoing,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        16 ->
                            return eChatMsgHolderIncomingGifFile(
                                inflater.inflate(
                                    R.layout.list_chat_item_file_image_incoming,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        3 -> 
                            return eChatMsgHolderIncomingImage(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_incoming_image,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        5 ->
                            return eChatMsgHolderOutgoingImage(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_outgoing_image,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        13 ->
                            return eChatMsgHolderIncomingGif(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_incoming_image,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        14 ->
                            return eChatMsgHolderOutgoingGif(
                                inflater.inflate(
                                    R.layout.list_chat_item_message_outgoing_image,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        19 ->
                            return eChatHolderSystemNotification(
                                inflater.inflate(
                                    R.layout.list_chat_item_system_notification,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        20 ->
                            return eChatHolderSystemNotificationCallIncoming(
                                inflater.inflate(
                                    R.layout.list_chat_item_system_notification_call_incoming,
                                    _parent,
                                    false
                                ), holderActionListener
                            )

                        21 ->
                            return eChatHolderSystemNotificationCallOutgoing(
                                inflater.inflate(
                                    R.layout.list_chat_item_system_notification_call_outgoing,
                                    _parent,
                                    false
                                ), holderActionListener
                            )
                    }

                    return null
                }
            }

        linearLayoutManager = LinearLayoutManager(_context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // stackFromEnd anchors the content to the bottom, so a short chat sits against the bottom
        // edge and the last item starts in view.
        linearLayoutManager.stackFromEnd = true

        // Passing the same items instance to the adapter keeps ItemGet, Find and indexOf in this
        // class consistent with what the adapter shows.
        this.Init(linearLayoutManager, eChatRecyclerAdapter(items, creator))
    }

}
