/*
 * Keeps the in-memory chat list for one conversation, identified by uidTRI, and keeps it in step
 * with history events from the JNI layer. Incoming update events create, update, retype or remove
 * items in items. Each change is reported to the UI through eEventRouter. Date separators and
 * logical-group flags are then recomputed around the changed position; while an upload is running
 * these checks wait and run over the whole list when it ends. Outgoing user actions such as open,
 * close, load, delete and archive are sent back through eCore.EventSend. Closing the session
 * schedules deletion of extracted media after one minute, and reopening cancels that deletion.
 */
package com.im.stealthtalk.api.controls.history_control

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.call_control.enums.eCallDirection
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.history_control.enums.eSDSType
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager
import com.im.stealthtalk.api.controls.history_control.types.eUIData
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventChatItemInsert
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.chat.eEventChatItemUpdateType
import com.im.stealthtalk.events.chat.eEventChatMultiChoiceItemDelete
import com.im.stealthtalk.events.chat.eEventHistorySessionUploadItemsRange
import com.im.stealthtalk.events.chat.eEventHistorySessionUserUIData
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.history.eEventChatItemDelete
import com.im.stealthtalk.events.history.eEventHistorySessionUpdateItems
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionLoadItems
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentArchive
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserClose
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserLoad
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSDelete
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSSeen
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSUpdate
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSystemUpdate
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserUIData
import com.im.stealthtalk.ui.recyclerviews.chat.eChatRecyclerItems
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemHistory
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessageWithPreview
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgGif
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgImage
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemSystemNotification
import com.im.stealthtalk.ui.recyclerviews.chat.items.eChatItemDateSeparator
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgFileIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgGifIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgImageIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgTextIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgFileOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgGifOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgImageOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgTextOutgoing
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationCall
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationLogoUpdate
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationNameUpdate
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationPartnerPayed
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationReRegister
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationVerificationComplete
import com.im.stealthtalk.ui.recyclerviews.chat.items.system_notification.eChatItemSystemNotificationVerificationDrop
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.abs

class eHistorySession(
    val uidTRI: Int
) {

    companion object {
        /**
         * Day comparisons use UTC calendars, so separators split the list at UTC midnight rather
         * than local midnight.
         */
        private val UTC = TimeZone.getTimeZone("UTC")
    }

    /**
     * Ordered list of chat items, messages mixed with separators, that backs the recycler view;
     * every insert, removal and flag change here is announced through eEventRouter.
     */
    val items = eChatRecyclerItems()

    /**
     * Set between OnUploadBegin and OnUploadEnd; while true, per-item separator checks are skipped
     * and done in one pass at the end.
     */
    private var isUploading: Boolean = false
    var isOpened: Boolean = false
    /**
     * Applied to every protected item on creation and by UpdateItemsContent; set by ContentHide
     * and ContentShow, and forced to true when the UI data reports a non-secure state.
     */
    var isContentHidden: Boolean = false

    /**
     * Stays null until the first UI data update, local or from JNI.
     */
    var uiData: eUIData? = null
    /**
     * Exists only between MediaManagerStart and MediaManagerStop.
     */
    private var mediaManager: eSessionMediaManager? = null

    /**
     * Ignored if the session is already open. Opening cancels any pending extracted-file deletion
     * queued by Close, asks the JNI side to load the history, and cancels this contact's
     * notifications if an address-book record matches uidTRI.
     */
    fun Open() {
        if (isOpened)
            return

        isOpened = true
        eLog.DEBUG("eHistorySession", "[OpenChat][$uidTRI]")
        // This works only because extractedFileDeleter is one fixed Runnable instance, the same
        // object that Close posted.
        eUtilsUiThread.RemoveCallback(extractedFileDeleter)
        eTracker.TrackSimpleEvent(eTracker.eAction.ST_CHAT_START)
        eCore.EventSend(eJNIEventHistorySessionUserLoad(uidTRI))

        eCore.Get().AddressBookControl().Records().FindByUidTRI(uidTRI)?.let {
            eCore.Get().NotificationsControl().CancelUserSds(it.Uid())
        }
    }

    /**
     * Does nothing if the session is not open. It queues deletion of extracted files 60000 ms (one
     * minute) later and tells the JNI side the session closed.
     */
    fun Close() {
        eLog.DEBUG("eHistorySession", "[Close][$uidTRI]")
        if (!isOpened)
            return
        isOpened = false

        eUtilsUiThread.PostDelayed(extractedFileDeleter, 1000L * 60)
        eCore.EventSend(eJNIEventHistorySessionUserClose().apply {
            this.uidTRI = this@eHistorySession.uidTRI
        })
    }

    /**
     * Replaces mediaManager with a fresh one for this session and initializes it; the flag is
     * passed straight to the manager's constructor.
     */
    fun MediaManagerStart(isRequiredDownloadsResume: Boolean) {
        eLog.DEBUG("eHistorySession", "[MediaManagerStart][$uidTRI]")
        mediaManager = eSessionMediaManager(uidTRI, isRequiredDownloadsResume).apply {
            Init()
        }
    }

    /**
     * Calls Done on the current manager, if any, and drops the reference so MediaManager() returns
     * null afterwards.
     */
    fun MediaManagerStop() {
        eLog.DEBUG("eHistorySession", "[MediaManagerStop][$uidTRI]")
        mediaManager?.Done()
        mediaManager = null
    }

    fun MediaManager() = mediaManager

    /**
     * Marks the animation of every incoming text message as complete; the cast depends on
     * IsIncomingTextMessage being true only for eChatItemMsgTextIncoming.
     */
    fun AnimationClean() {
        items.forEach {
            if (it.IsIncomingTextMessage())
                (it as eChatItemMsgTextIncoming).AnimationComplete()
        }
    }

    /**
     * Applies the values locally first, then sends the same values to the JNI side. The
     * JNI-originated path, OnJNIUIDataUpdate, only applies them locally.
     */
    fun UIDataUpdate(isChatLocked: Boolean, typedText: String?, selfDestructTimeout: Int) {
        UIDataUpdateInternal(isChatLocked, typedText, selfDestructTimeout)
        eCore.EventSend(eJNIEventHistorySessionUserUIData(uidTRI, isChatLocked, typedText, selfDestructTimeout))
    }

    fun Load() {
        eLog.DEBUG("eHistorySession", "[Load][$uidTRI]")
        eCore.EventSend(eJNIEventHistorySessionUserLoad(uidTRI))
    }

    /**
     * Empties the local list before asking the JNI side to archive; no UI event is sent from here.
     */
    fun Archive() {
        items.clear()
        eCore.EventSend(eJNIEventHistorySessionRecentArchive(uidTRI))
    }

    fun SessionSDSSeen(recentMessageSdsId: Int) {
        eLog.DEBUG("eHistorySession", "[SessionSDSSeen][$uidTRI]")
        eCore.EventSend(eJNIEventHistorySessionUserSDSSeen(uidTRI, recentMessageSdsId))
    }

    /**
     * Sends a delete request only if the item is in the list; it carries the item's sdsId and
     * direction along with itemUid.
     */
    fun MessageDelete(itemUid: Int) {
        eLog.DEBUG("eHistorySession", "[MessageDelete][$uidTRI]")
        items.Find(itemUid)?.let {
            eCore.EventSend(eJNIEventHistorySessionUserSDSDelete(uidTRI, it.sdsId, itemUid, it.IsOutgoing()))
        }
    }

    /**
     * Handles UI data pushed from the JNI side. A non-secure state sets isContentHidden to true,
     * and this method never sets it back to false. Protected items are then refreshed and
     * listeners are told the UI data changed.
     */
    fun OnJNIUIDataUpdate(_event: eJNIEventHistorySessionUserUIData) {
        eLog.DEBUG("eHistorySession", "[OnJNIUIDataUpdate][$uidTRI]")
        UIDataUpdateInternal(_event.isChatLocked, _event.typedText, _event.selfDestructTimeout)
        if (uiData?.isSecure == false)
            isContentHidden = true
        UpdateItemsContent()
        eEventRouter.Send(eEventHistorySessionUserUIData(uidTRI))
    }

    /**
     * Starts a bulk load. Until OnUploadEnd runs, item handlers insert without fixing separators.
     */
    fun OnUploadBegin() {
        eLog.DEBUG("eHistorySession", "[OnUploadBegin][$uidTRI]")
        isUploading = true
    }

    /**
     * Runs the separator and grouping check at every index once the bulk load ends. The range is
     * fixed at the starting size, even though the checks can insert or remove separators on the
     * way. The range event comes last so the UI redraws the finished list.
     */
    fun OnUploadEnd() {
        eLog.DEBUG("eHistorySession", "[OnUploadEnd][$uidTRI]")
        isUploading = false
        for (i in 0 until items.size)
            CheckSeparators(i)
        eEventRouter.Send(eEventHistorySessionUploadItemsRange(uidTRI))
    }

    /**
     * Keeps only the newest newSize messages and drops everything older. The scan walks from the
     * end and counts only IsMessage items, stopping at the index where the count reaches newSize.
     * Example: [sep, m1, m2, sep, m3] with newSize 2 stops at m2, index 2, so indices 0 and 1 are
     * removed, giving [m2, sep, m3].
     */
    fun OnTrimmedToSize(newSize: Int) {
        eLog.DEBUG("eHistorySession", "[OnTrimmedToSize][$uidTRI] current items size ${items.size}. New size is $newSize")
        if (items.size > newSize) {
            var trimmedToIndex: Int = Int.INVALID_ID
            var messageCount = 0

            for (i in items.lastIndex downTo 0) {
                if (items[i].IsMessage())
                    ++messageCount
                if (messageCount == newSize) {
                    trimmedToIndex = i
                    break
                }
            }

            eLog.DEBUG("eHistorySession", "[OnTrimmedToSize][$uidTRI] trim to index/$trimmedToIndex")
            // A match at index 0 means nothing lies before it, so nothing is removed. When there
            // are fewer messages than newSize, the loop never records an index.
            if (trimmedToIndex > 0) {
                items.subList(0, trimmedToIndex).clear()
            }

            eLog.DEBUG("eHistorySession", "[OnTrimmedToSize][$uidTRI] new size ${items.size}")
        }
    }

    /**
     * Removes incoming history items whose itemUid is at or below lastHistoryItemUid; outgoing
     * items and non-history items remain. Separators and grouping are then rechecked everywhere,
     * and one bulk update event is sent instead of per-item deletes.
     */
    fun ClearIncoming(lastHistoryItemUid: Int) {
        eLog.DEBUG("eHistorySession", "[ClearIncoming][$uidTRI] before clear size/${items.size}")
        items.removeAll { it is eChatItemHistory && !it.IsOutgoing() && it.itemUid <= lastHistoryItemUid }
        for (i in 0 until items.size)
            CheckSeparators(i)
        eLog.DEBUG("eHistorySession", "[ClearIncoming][$uidTRI] after clear size/${items.size}")
        eEventRouter.Send(eEventHistorySessionUpdateItems(uidTRI))
    }

    /**
     * Central handler for a message update from the JNI side, matched by _event.uid. Four cases: a
     * destructed known message is removed along with a preceding view-type-1 item; a known message
     * whose type changed to TEXT is rebuilt in place; any other known message is updated in place;
     * an unknown, non-destructed message is created and inserted. Separator checks follow unless
     * an upload is running.
     */
    fun OnUserSDSUpdate(_event: eJNIEventHistorySessionUserSDSUpdate) {
        eLog.DEBUG("eHistorySession", "[OnUserSDSUpdate][$uidTRI] _uidTRI/${_event.uidTRI}" +
                    ", sid/${_event.sdsId}" +
                    ", _sdsType/${_event.sdsType}" +
                    ", _direction/${_event.direction}" +
                    ", readed/${_event.timestampRead}" +
                    ", text/${_event.text?.length}" +
                    ", mediaProtocol/${_event.mediaProtocolVersion}")


        var itemIndex = items.IndexOfMessage(_event.uid)
        if (itemIndex.IsValidId()) {
            // status is compared with the ordinal of eChatMessageState, so the JNI status value
            // and the enum order must match.
            if (_event.status == eChatMessageState.SDS_STATE_DESTRUCTED.ordinal) {
                items.removeAt(itemIndex).let {
                    eEventRouter.Send(eEventChatMultiChoiceItemDelete(uidTRI, _event.uid))
                    eEventRouter.Send(eEventChatItemDelete(it))
                    // After removal the neighbour before the deleted message sits at itemIndex -
                    // 1. If it has view type 1, it is removed too, and the items now meeting at
                    // that point are checked again. The check needs at least two items before the
                    // deleted position; for example, deleting at index 3 inspects index 2 and
                    // rechecks indices 1 and 2.
                    if (itemIndex > 1) {
                        val separator = itemIndex - 1
                        if (items[separator].GetViewType() == 1) {
                            items.removeAt(separator)
                            CheckDateSeparator(GetItemAtPosition(itemIndex - 2), GetItemAtPosition(separator), separator)
                        }
                    }
                }
            } else {

                eLog.DEBUG("eHistorySession", "[OnUserSDSUpdate][$uidTRI] update item data size/${_event.text?.length} ")
                val item: eChatItem = items[itemIndex]

                // A TEXT event for an item that is not a text message means its media was removed.
                // The item is replaced by a newly built text item at the same index, and the
                // method returns early, skipping the update event, the authorization check and the
                // separator check below.
                if (eSDSType.FromValue(_event.sdsType) == eSDSType.TEXT && !item.IsTextMessage()) {
                    eLog.DEBUG("eHistorySession", "[OnUserSDSUpdate] change item type after media manager delete")
                    CreateItem(_event.sdsType,
                        _event.direction,
                        _event.uidTRI,
                        _event.status,
                        _event.uid,
                        _event.sdsId,
                        _event.text,
                        _event.isSecure,
                        eSelfDestructPeriod.FromValue(_event.periodToDestruct),
                        _event.timestampSent,
                        _event.timestampDelivered,
                        _event.timestampRead,
                        _event.partnerWasAuthorized,
                        eVerificationType.FromValue(_event.partnerVerification),
                        _event.transferId,
                        _event.fileName,
                        _event.fileSize,
                        _event.fileTransferExpirationDT,
                        eFileTransferState.FromValue(_event.fileTransferState),
                        eHistoryItemMigrationProtocolVersion.FromValue(_event.mediaProtocolVersion)
                    )?.let {
                        items[itemIndex] = it
                        if (it.isProtected)
                            it.isContentHidden = isContentHidden
                        eEventRouter.Send(eEventChatItemUpdateType(itemIndex, it))
                        return
                    }
                } else {
                    // when takes the first branch that matches. If the file, image or gif types
                    // also extend eChatItemMessage, they must stay above that branch or they would
                    // lose their extra fields. An item that matches none of the branches is left
                    // unchanged but still gets the update event.
                    when (item) {
                        is eChatItemFile -> {
                            // eChatMessageState.values()[status] uses the raw status as an index,
                            // so status must lie within the enum's range.
                            item.Update(eChatMessageState.values()[_event.status],
                                _event.text,
                                _event.isSecure,
                                eSelfDestructPeriod.FromValue(_event.periodToDestruct),
                                _event.timestampSent,
                                _event.timestampDelivered,
                                _event.timestampRead,
                                eFileTransferState.FromValue(_event.fileTransferState),
                                _event.fileTransferExpirationDT,
                                _event.fileTimeToDestruct,
                                eHistoryItemMigrationProtocolVersion.FromValue(_event.mediaProtocolVersion))
                        }
                        is eChatItemMsgImage -> {
                            item.Update(eChatMessageState.values()[_event.status],
                                _event.text,
                                _event.isSecure,
                                eSelfDestructPeriod.FromValue(_event.periodToDestruct),
                                _event.timestampSent,
                                _event.timestampDelivered,
                                _event.timestampRead,
                                eHistoryItemMigrationProtocolVersion.FromValue(_event.mediaProtocolVersion))
                        }
                        is eChatItemMsgGif -> {
                            item.Update(eChatMessageState.values()[_event.status],
                                _event.text,
                                _event.isSecure,
                                eSelfDestructPeriod.FromValue(_event.periodToDestruct),
                                _event.timestampSent,
                                _event.timestampDelivered,
                                _event.timestampRead,
                                eHistoryItemMigrationProtocolVersion.FromValue(_event.mediaProtocolVersion))
                        }
                        is eChatItemMessage -> {
                            item.Update(eChatMessageState.values()[_event.status],
                                _event.text,
                                _event.isSecure,
                                eSelfDestructPeriod.FromValue(_event.periodToDestruct),
                                _event.timestampSent,
                                _event.timestampDelivered,
                                _event.timestampRead)
                        }
                    }
                }


                // A secure message seen while AuthControl reports not authorized is also sent as
                // an eEventChatMultiChoiceItemDelete for its uid.
                if (_event.isSecure && !eCore.Get().AuthControl().IsAuthorized()) {
                    eEventRouter.Send(eEventChatMultiChoiceItemDelete(uidTRI, _event.uid))
                }

                eEventRouter.Send(eEventChatItemUpdate(item))
            }
        } else {

            // A destruct event for a message that is not in the list is ignored.
            if (_event.status != eChatMessageState.SDS_STATE_DESTRUCTED.ordinal) {
                eLog.DEBUG("eHistorySession", "[OnUserSDSUpdate][$uidTRI] create item")
                val item = CreateItem(_event.sdsType,
                    _event.direction,
                    _event.uidTRI,
                    _event.status,
                    _event.uid,
                    _event.sdsId,
                    _event.text,
                    _event.isSecure,
                    eSelfDestructPeriod.FromValue(_event.periodToDestruct),
                    _event.timestampSent,
                    _event.timestampDelivered,
                    _event.timestampRead,
                    _event.partnerWasAuthorized,
                    eVerificationType.FromValue(_event.partnerVerification),
                    _event.transferId,
                    _event.fileName,
                    _event.fileSize,
                    _event.fileTransferExpirationDT,
                    eFileTransferState.FromValue(_event.fileTransferState),
                    eHistoryItemMigrationProtocolVersion.FromValue(_event.mediaProtocolVersion)
                )



                // CreateItem returns null only for a FILE event without a fileName; in that case
                // nothing is inserted.
                item?.let { if (it.isProtected) it.isContentHidden = isContentHidden }

                // Animation is requested only for live events, not loaded ones. Since && binds
                // tighter than ||, an incoming text animates when it is unread and secure, or when
                // it is non-secure and the session is open; outgoing text always animates.
                if (!_event.loaded) {
                    if (item?.IsIncomingTextMessage() == true &&
                        (_event.timestampRead == 0L && _event.isSecure || isOpened && !_event.isSecure)) {
                        (item as eChatItemMsgTextIncoming).AnimationRequest()
                    } else if (item?.IsOutgoingTextMessage() == true) {
                        (item as eChatItemMsgTextOutgoing).AnimationRequest()
                    }
                }

                item?.let {
                    // AddMessage decides the position itself, using the loaded flag, and returns
                    // it; itemIndex is replaced so the separator check below runs at the real
                    // insertion point.
                    itemIndex = items.AddMessage(it, _event.loaded)
                    eEventRouter.Send(eEventChatItemInsert(itemIndex, it))
                }
            }
        }
        // Runs for the found, updated and inserted cases. While uploading, this is left to
        // OnUploadEnd.
        if (!isUploading)
            CheckSeparators(itemIndex)
    }

    /**
     * Handles a system notification from the JNI side. An existing notification with the same
     * serverId only has isSeen updated, with no event sent. Otherwise a new item of the matching
     * subtype is built and inserted.
     */
    fun OnSystemNotificationUpdate(_event: eJNIEventHistorySessionUserSystemUpdate) {

        items.find {
            it is eChatItemSystemNotification &&
            it.serverId == _event.serverId
        }?.let {
            (it as? eChatItemSystemNotification)?.isSeen = _event.isSeen
        } ?: run {

            val item = when (eHistorySystemNotificationType.FromValue(_event.notificationType)) {
                // An UNDEFINED type yields null, so nothing is inserted.
                eHistorySystemNotificationType.UNDEFINED -> null
                eHistorySystemNotificationType.PARTNER_RE_REGISTER -> eChatItemSystemNotificationReRegister(
                    _event.uid,
                    _event.uidTRI,
                    _event.dt,
                    _event.serverId,
                    _event.isSeen
                )
                eHistorySystemNotificationType.PARTNER_VERIFICATION_COMPLETE -> eChatItemSystemNotificationVerificationComplete(
                    _event.uid,
                    _event.uidTRI,
                    _event.dt,
                    _event.serverId,
                    _event.isSeen
                )
                eHistorySystemNotificationType.PARTNER_VERIFICATION_DROP -> eChatItemSystemNotificationVerificationDrop(
                    _event.uid,
                    _event.uidTRI,
                    _event.dt,
                    _event.serverId,
                    _event.isSeen
                )
                eHistorySystemNotificationType.PARTNER_LOGO_UPDATE -> eChatItemSystemNotificationLogoUpdate(
                    _event.uid,
                    _event.uidTRI,
                    _event.dt,
                    _event.serverId,
                    _event.isSeen
                )
                eHistorySystemNotificationType.PARTNER_NAME_UPDATE -> eChatItemSystemNotificationNameUpdate(
                    _event.uid,
                    _event.uidTRI,
                    _event.dt,
                    _event.serverId,
                    _event.isSeen
                )
                eHistorySystemNotificationType.PARTNER_PAYED ->
                    eChatItemSystemNotificationPartnerPayed(
                        _event.uid,
                        _event.uidTRI,
                        _event.dt,
                        _event.serverId,
                        _event.isSeen
                    )
                // CALL is the only type that carries call direction, call type, reason, start and
                // finish times, and participants; the others take only the five common fields.
                eHistorySystemNotificationType.CALL ->
                    eChatItemSystemNotificationCall(
                        _event.uid,
                        _event.uidTRI,
                        _event.dt,
                        _event.serverId,
                        _event.isSeen,
                        eCallDirection.FromValue(_event.direction),
                        eHistorySystemNotificationCallType.FromValue(_event.callType),
                        eHistorySystemNotificationCallReason.FromValue(_event.reason),
                        _event.isSecure,
                        _event.isVerification,
                        _event.isGroup,
                        _event.startDt,
                        _event.finishDt,
                        _event.participants
                    )
            }

            item?.let {
                val itemIndex = items.AddMessage(it, _event.loaded)
                eLog.DEBUG("eHistorySession", "[OnSystemNotificationUpdate] itemIndex/$itemIndex")
                eEventRouter.Send(eEventChatItemInsert(itemIndex, it))

                // Same rule as for messages: separator fixes wait for OnUploadEnd during an
                // upload.
                if (!isUploading)
                    CheckSeparators(itemIndex)
            }
        }
    }

    /**
     * Hides the content of every protected message; ContentShow reverses it. Both send an update
     * event for each affected item.
     */
    fun ContentHide() {
        isContentHidden = true
        UpdateItemsContent()
    }

    fun ContentShow() {
        isContentHidden = false
        UpdateItemsContent()
    }


    /**
     * Called when a preview file for itemUid becomes ready. The file is attached only if the item
     * supports previews and FileForExtractedPreview returns a file. The UI update is sent only
     * while the session is open, even when nothing was attached.
     */
    fun PreviewExtracted(itemUid: Int) {
        eLog.DEBUG("eHistorySession", "[PreviewExtracted] uidTIR/$uidTRI, itemUid/$itemUid")
        items.find { it is eChatItemHistory && it.itemUid == itemUid }?.let {
            val file = eSessionMediaManager.FileForExtractedPreview(uidTRI, itemUid)
            if (it is eChatItemMessageWithPreview && file != null) {
                eLog.DEBUG("eHistorySession", "[PreviewExtracted] uidTIR/$uidTRI, itemUid/$itemUid preview file exist")
                it.PreviewExtracted(file)
            } else {
                eLog.DEBUG("eHistorySession", "[PreviewExtracted] uidTIR/$uidTRI, itemUid/$itemUid preview NOT exist for class/${it::class.java.simpleName}")
            }

            if (isOpened)
                eEventRouter.Send(eEventChatItemUpdate(it))
        }
    }

    //privates
    private fun UpdateItemsContent() {
        // Only protected eChatItemMessage items are touched, and each one gets its own update
        // event, even if its flag did not change.
        items.forEach {
            if (it is eChatItemMessage && it.isProtected) {
                it.isContentHidden = isContentHidden
                eEventRouter.Send(eEventChatItemUpdate(it))
            }
        }
    }

    /**
     * On the first call a new eUIData is built from the arguments, and Update is then applied with
     * the same values; later calls only run Update on the existing object.
     */
    private fun UIDataUpdateInternal(isChatLocked: Boolean, typedText: String?, selfDestructTimeout: Int) {
        if (uiData == null)
            uiData = eUIData(isChatLocked, typedText, selfDestructTimeout)
        uiData?.Update(isChatLocked, typedText, selfDestructTimeout)
    }

    /**
     * Builds the chat item matching the type and direction. The when has no else branch, so it
     * covers every eSDSType value. Text items take no media protocol version, and only FILE items
     * take transfer fields. Returns null only when a FILE has no fileName.
     */
    private fun CreateItem(sdsType: Int,
                           direction: Int,
                           _uidTRI: Int,
                           status: Int,
                           uid: Int,
                           sdsId: Int,
                           text: String?,
                           isSecure: Boolean,
                           selfDestructPeriod: eSelfDestructPeriod,
                           timestampSent: Long,
                           timestampDelivered: Long,
                           timestampRead: Long,
                           partnerWasAuthorized: Boolean,
                           partnerVerification: eVerificationType,
                           transferId: Int,
                           fileName: String?,
                           fileSize: Long,
                           fileTransferExpirationDT: Long,
                           fileTransferState: eFileTransferState,
                           mediaProtocolVersion: eHistoryItemMigrationProtocolVersion
    ): eChatItemMessage? {

        eLog.DEBUG("eHistorySession", "[CreateItem]")

        // direction 1 is incoming
        return when (eSDSType.FromValue(sdsType)) {
            eSDSType.TEXT -> {
                if (direction == 1) {
                    eChatItemMsgTextIncoming(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification
                    )
                } else {
                    eChatItemMsgTextOutgoing(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification
                    )
                }
            }
            eSDSType.IMAGE -> {
                if (direction == 1) {
                    eChatItemMsgImageIncoming(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification,
                        mediaProtocolVersion)
                } else {
                    eChatItemMsgImageOutgoing(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification,
                        mediaProtocolVersion)
                }
            }
            eSDSType.GIF -> {
                if (direction == 1) {
                    eChatItemMsgGifIncoming(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification,
                        mediaProtocolVersion)
                } else {
                    eChatItemMsgGifOutgoing(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification,
                        mediaProtocolVersion)
                }
            }
            eSDSType.FILE -> {
                // Only a null name is rejected; an empty name passes this check.
                if (fileName == null) {
                    eLog.ERROR("eHistorySession", "[CreateItem] fileName isEmpty")
                    return null
                }
                if (direction == 1) {
                    eChatItemMsgFileIncoming(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification,
                        transferId,
                        fileName,
                        fileSize,
                        fileTransferExpirationDT,
                        fileTransferState,
                        mediaProtocolVersion)
                } else {
                    eChatItemMsgFileOutgoing(_uidTRI,
                        eChatMessageState.values()[status],
                        uid,
                        sdsId,
                        text,
                        isSecure,
                        selfDestructPeriod,
                        timestampSent,
                        timestampDelivered,
                        timestampRead,
                        partnerWasAuthorized,
                        partnerVerification,
                        transferId,
                        fileName,
                        fileSize,
                        fileTransferExpirationDT,
                        fileTransferState,
                        mediaProtocolVersion)
                }
            }
        }
    }

    /**
     * Held as one instance so that Open's RemoveCallback can cancel the exact Runnable posted by
     * Close.
     */
    private val extractedFileDeleter = Runnable { ExtractedFileDelete() }

    // Deletes extracted files and previews of the session's items
    private fun ExtractedFileDelete() {
        eLog.DEBUG("eHistorySession", "[ExtractedFileDelete]")
        // Only items with isPreviewExtracted set are collected. A file item whose preview was
        // never extracted is skipped, even if its file is in EXTRACTED state.
        val messages = ArrayList<eChatItem>()
        for (item in items) {
            if (item is eChatItemMessageWithPreview && item.isPreviewExtracted)
                messages.add(item)
        }

        messages.forEach {
            (it as? eChatItemFile)?.let { fileTransfer ->
                if(fileTransfer.fileTransferState == eFileTransferState.EXTRACTED) {
                    // The extracted copy is stored under external storage at
                    // cache/extracted/<transferId>/<fileName>; this path must match wherever the
                    // extraction writes it.
                    val path = "${eUtilsEnvironment.PATH_STORAGE_EXTERNAL}${File.separator}cache/extracted${File.separator}${fileTransfer.transferId}${File.separator}${fileTransfer.fileName}"
                    eLog.DEBUG("eHistorySession", "[ExtractedFileDelete] delete extracted file/$path")
                    eUtilsFile.Delete(path)
                }
            }


            if (it is eChatItemMessageWithPreview) {
                // The preview is deleted and then PreviewRemoved is called, so the item no longer
                // reports an extracted preview. Extraction has to run again before it can be
                // shown.
                val previewPath = eSessionMediaManager.PathForExtractedPreview(uidTRI, it.itemUid)
                eLog.DEBUG("eHistorySession", "[ExtractedFileDelete] delete preview/$previewPath")
                eUtilsFile.Delete(previewPath)

                it.PreviewRemoved()
            }
        }
    }

    /**
     * Rechecks grouping and date separators around one position, using its neighbours at position
     * - 1 and position + 1 (null past either end). The separator after curr is checked before the
     * one before it. An insert at position + 1 leaves position valid, while an insert at position
     * first would shift curr and the later index.
     */
    private fun CheckSeparators(position: Int) {

        val old = GetItemAtPosition(position - 1)
        val curr = GetItemAtPosition(position)
        val new = GetItemAtPosition(position + 1)

        CheckItemsInConversation(old, curr)
        CheckItemsInConversation(curr, new)
        CheckDateSeparator(curr, new, position + 1)
        CheckDateSeparator(old, curr, position)
    }

    /**
     * Sets endOfLogicalGroup on _old from the time gap to _new. If either side is missing or not
     * groupable, _old is marked as a group end if it is a history item; failing that, _new is. An
     * update event is sent only when the flag actually changes.
     */
    private fun CheckItemsInConversation(_old: eChatItem?, _new: eChatItem?) {
        if (_old == null || _new == null || !_old.IsGroupable() || !_new.IsGroupable()) {
            if (_old != null && _old is eChatItemHistory) {
                if (!_old.endOfLogicalGroup) {
                    _old.endOfLogicalGroup = true
                    eEventRouter.Send(eEventChatItemUpdate(_old))
                }
            } else if (_new != null && _new is eChatItemHistory) {
                if (!_new.endOfLogicalGroup) {
                    _new.endOfLogicalGroup = true
                    eEventRouter.Send(eEventChatItemUpdate(_new))
                }
            }
            return
        }

        if (_old is eChatItemHistory) {
            // Example: dtLast values 1000 and 1500 differ by 500, which is under 600, so _old
            // stays inside the group (flag false); 1000 and 1700 differ by 700, so _old ends the
            // group.
            if (_old.endOfLogicalGroup != !IsGroupPeriod(_old.dtLast, _new.dtLast)) {
                _old.endOfLogicalGroup = !IsGroupPeriod(_old.dtLast, _new.dtLast)
                eEventRouter.Send(eEventChatItemUpdate(_old))
            }
        }
    }

    /**
     * Inserts a date separator at index needCreate when two groupable neighbours fall on different
     * UTC days, using _new's dtLast as its date. Nothing is inserted while either message is still
     * in the sending state. The casts rely on groupable items being eChatItemHistory.
     */
    private fun CheckDateSeparator(_old: eChatItem?, _new: eChatItem?, needCreate: Int) {

        if (_old == null || _new == null)
            return

        if (_old.IsGroupable() && _new.IsGroupable()) {
            val old = _old as eChatItemHistory
            val new = _new as eChatItemHistory
            if ((_old is eChatItemMessage && _old.state == eChatMessageState.SDS_STATE_SENDING) ||
                (_new is eChatItemMessage && _new.state == eChatMessageState.SDS_STATE_SENDING))
                return
            if (!IsCurrentDay(old.dtLast, new.dtLast)) {
                val separator = eChatItemDateSeparator(uidTRI, new.dtLast)
                items.add(needCreate, separator)
                eEventRouter.Send(eEventChatItemInsert(needCreate, separator))
            }
        } else {
            // When neither side is groupable and both have view type 1, the one at needCreate - 1
            // is removed so that two such items never stay next to each other.
            if (_old.GetViewType() == 1 && _new.GetViewType() == 1)
                items.removeAt(needCreate - 1)
        }
    }

    /**
     * Timestamps are treated as seconds and multiplied by 1000 for Date. Example: 86399 and 86400
     * are the last second of one UTC day and the first second of the next, so the result is false.
     */
    private fun IsCurrentDay(tms1: Long, tms2: Long): Boolean {
        val c1: Calendar = Calendar.getInstance(UTC)
        val c2: Calendar = Calendar.getInstance(UTC)
        c1.time = Date(tms1 * 1000)
        c2.time = Date(tms2 * 1000)
        return c1[Calendar.YEAR] == c2[Calendar.YEAR] && c1[Calendar.DAY_OF_YEAR] == c2[Calendar.DAY_OF_YEAR]
    }


    /**
     * Two items count as one group when their timestamps, in seconds, are less than 600 (ten
     * minutes) apart; exactly 600 already separates them.
     */
    private fun IsGroupPeriod(tms1: Long, tms2: Long): Boolean {
        return abs(tms1 - tms2) < 60 * 10
    }

    /**
     * Returns null for any index outside the list, so callers can pass position - 1 or position +
     * 1 at either end.
     */
    private fun GetItemAtPosition(position: Int): eChatItem? {
        return if (position in 0 until items.size)
            items[position] else null
    }

    /**
     * Sends a load request to the JNI side for this session, carrying _itemUid; the items arrive
     * later through the update handlers.
     */
    fun LoadItems(_itemUid: Int) {
        eLog.DEBUG("eHistorySession", "[LoadItems] _itemUid/$_itemUid")
        eCore.EventSend(eJNIEventHistorySessionLoadItems(uidTRI, _itemUid))
    }

}
