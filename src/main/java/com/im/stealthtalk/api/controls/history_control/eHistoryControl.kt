/*
 * Keeps the app-side state of chat history: the recent list, a map of sessions keyed by uidTRI,
 * and a preview cache built on first use. Core events come in through OnJNIEventHandle, which
 * dispatches on the numeric type either to the recent list or to the session with the event's
 * uidTRI. An event for a partner without a session is ignored, and afterwards every event is also
 * handed to each session's media manager. User actions go to the core as events; an erase changes
 * local state only after its event was sent. Deleting an address-book record and Clear drop
 * sessions and stop their media managers.
 */
package com.im.stealthtalk.api.controls.history_control

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.history_control.types.eHistoryItemsPreviewCache
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventChatHistoryCleared
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.history.eEventHistorySessionClose
import com.im.stealthtalk.events.history.eEventHistorySessionUpdateItems
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryEraseChatsHistory
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryItemPreviewExtracted
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionClearIncoming
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentAdd
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentArchive
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentDelete
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentMoveToTop
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentUpdate
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSSeen
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSUpdate
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSUploadBegin
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSUploadEnd
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSystemUpdate
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserTrimToSize
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserUIData
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessageWithPreview

/**
 * Owns the recent list, the per-partner chat sessions (keyed by uidTRI) and the preview cache, and
 * routes the core's history events to them.
 */
class eHistoryControl {

    private val recentSessions = eRecentSessions()
    private val sessions = HashMap<Int, eHistorySession>()
    /**
     * Because of lazy, the first call to any preview method, or to Clear, creates the cache.
     */
    private val previewCache by lazy { eHistoryItemsPreviewCache() }

    fun RecentSessions(): eRecentSessions = recentSessions

    /**
     * Null for a partner with no session, which the event handlers below use to skip events.
     */
    fun SessionFind(uidTRI: Int): eHistorySession? = sessions[uidTRI]

    /**
     * A session created here stays in the map until OnABRecordDelete or Clear removes it.
     */
    fun SessionFindOrCreate(uidTRI: Int): eHistorySession =
        sessions.getOrPut(uidTRI) { eHistorySession(uidTRI) }

    /**
     * Takes an address-book record Uid, as the notification items carry.
     */
    fun IsSessionOpened(abRecordUid: Int): Boolean {
        // An unknown record counts as not opened, and so does a partner who has no session.
        val record = eCore.Get().AddressBookControl().Records().FindByUid(abRecordUid) ?: return false
        return sessions[record.UidTRI()]?.isOpened == true
    }

    fun SessionArchive(uidTRI: Int) {
        eLog.DEBUG(TAG, "[SessionArchive] uidTRI/$uidTRI")
        // When no session exists for uidTRI, the archive event goes straight to the core.
        sessions[uidTRI]?.Archive() ?: eCore.EventSend(eJNIEventHistorySessionRecentArchive(uidTRI))
    }

    fun MarkItemSeen(uidTRI: Int, itemUid: Int) {
        eCore.EventSend(eJNIEventHistorySessionUserSDSSeen(uidTRI, itemUid))
    }

    /**
     * uidTRI -1 erases every chat. isOnDevice keeps the partner's copy and erases this device's only.
     */
    fun EraseChatsHistory(uidTRI: Int, isOnDevice: Boolean) {
        eLog.DEBUG(TAG, "[EraseChatsHistory] uidTRI/$uidTRI, isOnDevice/$isOnDevice")
        // When the send fails, no local state is touched.
        if (!eCore.EventSend(eJNIEventHistoryEraseChatsHistory(uidTRI, isOnDevice))) {
            eLog.ERROR(TAG, "[EraseChatsHistory] failed")
            return
        }

        // uidTRI is passed on unchanged, -1 included.
        eCore.Get().FileTransferControl().StopOperationsWithPartner(uidTRI)

        // -1 empties the whole recent list and every session's items, and each session gets an
        // update event. Any other id changes only that partner's entry and session.
        if (uidTRI == -1) {
            recentSessions.ItemsClear()
            sessions.values.forEach { it.items.clear() }
            sessions.keys.forEach { eEventRouter.Send(eEventHistorySessionUpdateItems(it)) }
        } else {
            recentSessions.OnSessionDelete(uidTRI)
            sessions[uidTRI]?.let {
                it.items.clear()
                eEventRouter.Send(eEventHistorySessionUpdateItems(uidTRI))
            }
        }
        // Sent in both branches, with the same uidTRI the caller passed.
        eEventRouter.Send(eEventChatHistoryCleared(uidTRI))
    }

    /**
     * Drops the sessions of the record and of any uidTRI no record holds any more (the record has
     * already lost it when its uidTRI became invalid), and tells an open chat to close.
     */
    fun OnABRecordDelete(abRecordUid: Int) {
        val records = eCore.Get().AddressBookControl().Records()
        // The filter builds a separate list first, so sessions can be removed from the map while
        // that list is walked. A session is dropped when no record has its uidTRI any more, or
        // when its record is the deleted one.
        val dropped = sessions.values.filter {
            val record = records.FindByUidTRI(it.uidTRI)
            record == null || record.Uid() == abRecordUid
        }
        dropped.forEach {
            eLog.DEBUG(TAG, "[OnABRecordDelete] drop session uidTRI/${it.uidTRI}")
            // The session's media manager is stopped before the session leaves the map.
            it.MediaManagerStop()
            sessions.remove(it.uidTRI)
            eEventRouter.Send(eEventHistorySessionClose(it.uidTRI))
        }
    }

    /**
     * Forgets all history of the current account; nothing is sent to the core.
     */
    fun Clear() {
        // Only local state is reset. previewCache.Done runs even if the cache was never used,
        // since lazy creates it at this point.
        eLog.DEBUG(TAG, "[Clear]")
        sessions.values.forEach { it.MediaManagerStop() }
        sessions.clear()
        recentSessions.ItemsClear()
        previewCache.Done()
    }

    fun ItemPreviewListenerAdd(item: eChatItemMessageWithPreview, listener: (Any) -> Unit) {
        previewCache.ItemPreviewListenerAdd(item, listener)
    }

    fun ItemPreviewListenerRemove(uidTRI: Int, itemUid: Int) {
        previewCache.ItemPreviewListenerRemove(uidTRI, itemUid)
    }

    fun ItemPreviewForceUpdate(item: eChatItemMessageWithPreview) {
        previewCache.ItemPreviewForceUpdate(item)
    }

    /**
     * After the typed handler for recent-list types 1900 to 1903 or session types 1950 to 1992,
     * every event, handled or not, also goes to each session's media manager. That loop runs over
     * a copy of the session list.
     */
    fun OnJNIEventHandle(_event: eJNIEvent) {
        when (_event.type) {
            1900 -> OnRecentAdd(_event.Cast())
            1901 -> OnRecentUpdate(_event.Cast())
            1902 -> recentSessions.OnSessionDelete(_event.Cast<eJNIEventHistorySessionRecentDelete>().uidTRI)
            1903 -> OnRecentMoveToTop(_event.Cast())
            // Session events use the uidTRI the event carries and are dropped when no session
            // exists for it.
            1950 -> _event.Cast<eJNIEventHistorySessionUserSystemUpdate>().let { sessions[it.uidTRI]?.OnSystemNotificationUpdate(it) }
            1952 -> _event.Cast<eJNIEventHistorySessionUserSDSUpdate>().let { sessions[it.uidTRI]?.OnUserSDSUpdate(it) }
            1956 -> _event.Cast<eJNIEventHistorySessionUserUIData>().let { sessions[it.uidTRI]?.OnJNIUIDataUpdate(it) }
            1958 -> sessions[_event.Cast<eJNIEventHistorySessionUserSDSUploadBegin>().uidTRI]?.OnUploadBegin()
            1959 -> sessions[_event.Cast<eJNIEventHistorySessionUserSDSUploadEnd>().uidTRI]?.OnUploadEnd()
            1981 -> _event.Cast<eJNIEventHistorySessionUserTrimToSize>().let { sessions[it.uidTRI]?.OnTrimmedToSize(it.size) }
            1991 -> _event.Cast<eJNIEventHistorySessionClearIncoming>().let { sessions[it.uidTRI]?.ClearIncoming(it.lastHistoryItemUid) }
            1992 -> _event.Cast<eJNIEventHistoryItemPreviewExtracted>().let { sessions[it.uidTRI]?.PreviewExtracted(it.itemUid) }
        }

        // Media managers filter by their own uidTRI and pass the rest to their export operations.
        sessions.values.toList().forEach { it.MediaManager()?.OnJNIEventHandle(_event) }
    }

    /**
     * Raw ints become enums. The outgoing flag is passed as the negation of isIncome. The argument
     * order differs from OnRecentUpdate and OnRecentMoveToTop: the add carries loaded and no
     * isImage, and callIsGroup sits in another place.
     */
    private fun OnRecentAdd(_event: eJNIEventHistorySessionRecentAdd) {
        val notificationType = eHistorySystemNotificationType.FromValue(_event.notificationType)
        recentSessions.OnSessionAdd(
            _event.unreadCountSession, _event.uidTRI, _event.loaded,
            eHistoryItemType.FromValue(_event.itemType), notificationType,
            _event.dt, _event.text, _event.fileName, _event.isGif, _event.isSecure, _event.isIncome,
            _event.callIsVerification, _event.callIsGroup, _event.callDuration,
            CallType(notificationType, _event.callType), !_event.isIncome, _event.participantsCount,
            CallReason(notificationType, _event.callReason)
        )
    }

    private fun OnRecentUpdate(_event: eJNIEventHistorySessionRecentUpdate) {
        val notificationType = eHistorySystemNotificationType.FromValue(_event.notificationType)
        recentSessions.OnSessionUpdate(
            _event.unreadCountSession, _event.uidTRI,
            eHistoryItemType.FromValue(_event.itemType), notificationType,
            _event.dt, _event.text, _event.fileName, _event.isImage, _event.isGif, _event.isSecure,
            _event.isIncome, _event.callIsVerification, _event.callDuration,
            CallType(notificationType, _event.callType), _event.callIsGroup, _event.participantsCount,
            CallReason(notificationType, _event.callReason)
        )
    }

    /**
     * Takes the same arguments in the same order as OnRecentUpdate; only the target method
     * differs.
     */
    private fun OnRecentMoveToTop(_event: eJNIEventHistorySessionRecentMoveToTop) {
        val notificationType = eHistorySystemNotificationType.FromValue(_event.notificationType)
        recentSessions.OnSessionMoveToTop(
            _event.unreadCountSession, _event.uidTRI,
            eHistoryItemType.FromValue(_event.itemType), notificationType,
            _event.dt, _event.text, _event.fileName, _event.isImage, _event.isGif, _event.isSecure,
            _event.isIncome, _event.callIsVerification, _event.callDuration,
            CallType(notificationType, _event.callType), _event.callIsGroup, _event.participantsCount,
            CallReason(notificationType, _event.callReason)
        )
    }

    // Call fields are meaningful on call notifications only, as in eHistorySession.
    private fun CallType(_type: eHistorySystemNotificationType, _value: Int) =
        if (_type == eHistorySystemNotificationType.CALL) eHistorySystemNotificationCallType.FromValue(_value)
        else eHistorySystemNotificationCallType.UNDEFINED

    /**
     * Like CallType above, gives a value only for CALL notifications. Any other type yields EMPTY
     * whatever callReason holds, for example 3.
     */
    private fun CallReason(_type: eHistorySystemNotificationType, _value: Int) =
        if (_type == eHistorySystemNotificationType.CALL) eHistorySystemNotificationCallReason.FromValue(_value)
        else eHistorySystemNotificationCallReason.EMPTY

    companion object {
        private const val TAG = "eHistoryControl"
    }
}
