/*
 * Keeps an ordered in-memory list of recent-session items, one per address book record, and
 * announces each change through eEventRouter. Every entry point first turns the incoming uidTRI
 * into an address book record, and items are matched by that record's Uid. When no record is
 * found, the call only logs and returns. Add builds a new item and puts it at the top or the
 * bottom. Update rewrites the matching item in place, move-to-top does the same and then shifts it
 * to index 0, and delete removes it. Each event is sent after the list has been changed, so a
 * listener that reads Items() sees the new order.
 */
package com.im.stealthtalk.api.controls.history_control

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.recent.eEventSessionRecentAddToBottom
import com.im.stealthtalk.events.recent.eEventSessionRecentAddToTop
import com.im.stealthtalk.events.recent.eEventSessionRecentDelete
import com.im.stealthtalk.events.recent.eEventSessionRecentMoveToTop
import com.im.stealthtalk.events.recent.eEventSessionRecentUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_INDEX

/**
 * Index 0 is the top of the recent list. Events name a change by position, so listeners must see
 * the list in the same order it is kept here.
 */
class eRecentSessions {
    /**
     * Add does not check for an existing item of the same record. Update, move and delete touch
     * only the first item whose abRecordUid matches.
     */
    private val items: MutableList<eRecentItem> = mutableListOf()

    fun OnSessionAdd(
        unreadCount: Int,
        uidTRI: Int,
        addToEnd: Boolean,
        _historyItemType: eHistoryItemType,
        _systemNotificationType: eHistorySystemNotificationType,
        dt: Long,
        content: String?,
        fileName: String?,
        gif: Boolean,
        secure: Boolean,
        income: Boolean,
        callIsVerification: Boolean,
        callIsGroup: Boolean,
        callDuration: Long,
        _callType: eHistorySystemNotificationCallType,
        callIsOutgoing: Boolean,
        participantsCount: Int,
        _callReason: eHistorySystemNotificationCallReason
    ) {
        eLog.DEBUG(DEBUG_TAG, "[OnSessionAdd[ record(uidTRI/$uidTRI) type $_historyItemType")
        // The list is keyed by the record's Uid, not by uidTRI, so the lookup has to succeed
        // before anything can be stored or matched.
        val record = eCore.Get().AddressBookControl().Records().FindByUidTRI(uidTRI)
        if (record == null) {
            eLog.ERROR(DEBUG_TAG, "[OnSessionAdd] record(uidTRI/$uidTRI) null - skip")
            return
        }

        val item =
            eRecentItem(
                record!!.Uid(), _historyItemType, dt, unreadCount, fileName,
                isIncome = income, isSecure = secure, isGif = gif,
                systemNotificationType = _systemNotificationType,
                callIsVerification = callIsVerification, callIsGroup = callIsGroup,
                callType = _callType, callDuration = callDuration,
                participantsCount = participantsCount,
                callReason = _callReason
            )
        // Content is not a constructor argument here, so it is applied through ContentUpdate once
        // the item exists.
        item.ContentUpdate(content)

        // With three items, appending gives the new one index 3, while inserting moves the old
        // items to indices 1 to 3. Neither event carries an index, so listeners tell the position
        // apart only by which event arrives.
        if (addToEnd) {
            eLog.DEBUG(DEBUG_TAG, "[OnSessionAdd] session add to end")
            items.add(
                item
            )
            eEventRouter.Send(eEventSessionRecentAddToBottom())
        } else {
            eLog.DEBUG(DEBUG_TAG, "[OnSessionAdd] session add at start")
            items.add(
                0,
                item
            )
            eEventRouter.Send(eEventSessionRecentAddToTop())
        }
    }

    fun OnSessionDelete(uidTRI: Int) {
        eLog.DEBUG(DEBUG_TAG, "[OnSessionDelete] record(uidTRI/$uidTRI)")
        val record = eCore.Get().AddressBookControl().Records().FindByUidTRI(uidTRI)
        if (record == null) {
            eLog.ERROR(DEBUG_TAG, "[OnSessionDelete] record is  null - skip")
            return
        }

        // indexOfFirst yields -1 when no item has this record's Uid, and that result is compared
        // with INVALID_INDEX.
        val index = items.indexOfFirst { it.abRecordUid == record.Uid() }
        if (index != Int.INVALID_INDEX) {
            // The item goes first, so listeners that recount the sessions on this event no longer
            // see it; the event still carries the index the item held.
            items.removeAt(index)
            eEventRouter.Send(eEventSessionRecentDelete(index))
        }
    }

    fun OnSessionUpdate(
        unreadCount: Int,
        uidTRI: Int,
        _historyItemType: eHistoryItemType,
        _systemNotificationType: eHistorySystemNotificationType,
        dt: Long,
        content: String?,
        fileName: String?,
        image: Boolean,
        gif: Boolean,
        secure: Boolean,
        income: Boolean,
        callIsVerification: Boolean,
        callDuration: Long,
        _callType: eHistorySystemNotificationCallType,
        callIsGroup: Boolean,
        participantsCount: Int,
        _callReason: eHistorySystemNotificationCallReason
    ) {
        // The item keeps its position, so the update event carries the index at which it still
        // sits.
        val index = SessionUpdate(
            unreadCount, uidTRI, _historyItemType, _systemNotificationType, dt, content,
            fileName, image, gif, secure, income, callIsVerification, callDuration,
            _callType, callIsGroup,
            participantsCount, _callReason
        )
        if (index != Int.INVALID_INDEX) {
            eEventRouter.Send(eEventSessionRecentUpdate(index))
        } else {
            eLog.ERROR(
                DEBUG_TAG,
                "[OnSessionUpdate] record(uidTRI/${uidTRI}}) skip. Root item is not found"
            )
        }
    }

    fun OnSessionMoveToTop(
        unreadCount: Int,
        uidTRI: Int,
        _historyItemType: eHistoryItemType,
        _systemNotificationType: eHistorySystemNotificationType,
        dt: Long,
        content: String?,
        fileName: String?,
        image: Boolean,
        gif: Boolean,
        secure: Boolean,
        income: Boolean,
        callIsVerification: Boolean,
        callDuration: Long,
        _callType: eHistorySystemNotificationCallType,
        callIsGroup: Boolean,
        participantsCount: Int,
        _callReason: eHistorySystemNotificationCallReason
    ) {
        // The fields are rewritten first, so the item that moves already holds the new values.
        val index = SessionUpdate(
            unreadCount, uidTRI, _historyItemType, _systemNotificationType, dt, content,
            fileName, image, gif, secure,
            income, callIsVerification, callDuration,
            _callType, callIsGroup,
            participantsCount, _callReason
        )
        if (index != Int.INVALID_INDEX) {
            // This event is sent before the move, while the index still points at the updated
            // item.
            eEventRouter.Send(eEventSessionRecentUpdate(index))

            // If the item was at index 4, it goes to index 0 and the items that were at 0 to 3
            // shift to 1 to 4. The move event carries 4, the old position. At index 0 the order
            // does not change, but both events are still sent.
            var itemUpdated: eRecentItem = items.removeAt(index!!)
            items.add(0, itemUpdated!!)
            eEventRouter.Send(eEventSessionRecentMoveToTop(index))
        } else {
            eLog.ERROR(DEBUG_TAG, "[OnSessionMoveToTop] itemUpdated null - skip")
        }
    }

    /**
     * Returns the index of the item it overwrote, or INVALID_INDEX when the record or its item is
     * missing. Every field except the record Uid is replaced by the arguments.
     */
    private fun SessionUpdate(
        unreadCount: Int,
        uidTRI: Int,
        historyItemType: eHistoryItemType,
        _systemNotificationType: eHistorySystemNotificationType,
        dt: Long,
        content: String?,
        fileName: String?,
        image: Boolean,
        gif: Boolean,
        secure: Boolean,
        income: Boolean,
        callIsVerification: Boolean,
        _callDuration: Long,
        _callType: eHistorySystemNotificationCallType,
        callIsGroup: Boolean,
        participantsCount: Int,
        _callReason: eHistorySystemNotificationCallReason
    ): Int {
        val record = eCore.Get().AddressBookControl().Records().FindByUidTRI(uidTRI)
        if (record == null) {
            eLog.ERROR(DEBUG_TAG, "SessionUpdate record(uidTRI/$uidTRI) null - skip")
            return Int.INVALID_INDEX
        }

        val index = items.indexOfFirst { it.abRecordUid == record.Uid() }
        if (index != Int.INVALID_INDEX) {
            eLog.DEBUG(
                DEBUG_TAG,
                "[SessionUpdate] record(uidTRI/${uidTRI}}) update item with index/$index"
            )

            // The stored object is changed in place rather than replaced, so anyone holding a
            // reference from Items() sees the new values.
            val _eRecentItem = items[index]
            _eRecentItem.historyItemType = historyItemType
            _eRecentItem.dt = dt
            _eRecentItem.unreadCount = unreadCount
            _eRecentItem.fileName = fileName
            _eRecentItem.isIncome = income
            _eRecentItem.isSecure = secure
            _eRecentItem.isImage = image
            _eRecentItem.isGif = gif
            _eRecentItem.systemNotificationType = _systemNotificationType

            _eRecentItem.callIsVerification = callIsVerification
            _eRecentItem.callIsGroup = callIsGroup
            _eRecentItem.callType = _callType
            _eRecentItem.callDuration = _callDuration
            _eRecentItem.participantsCount = participantsCount
            _eRecentItem.callReason = _callReason

            _eRecentItem.ContentUpdate(content)
        }

        return index
    }

    /**
     * Sends no event, so listeners learn of the cleared list only by reading Items() again.
     */
    fun ItemsClear() {
        items.clear()
    }

    /**
     * Returns the backing list itself, typed as read-only, so later adds, moves and deletes show
     * through it.
     */
    fun Items(): List<eRecentItem> {
        return items
    }

    companion object {
        private const val DEBUG_TAG = "eRecentSessions"
    }
}
