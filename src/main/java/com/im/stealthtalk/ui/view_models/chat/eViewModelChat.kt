/*
 * Backs a one-to-one chat screen. Init binds to an address-book partner, opens or creates that
 * partner's history session, and publishes its items and saved UI state through LiveData. Core
 * events arrive through OnEvent, are filtered by the partner's TRI uid, and are forwarded as
 * insert, update, delete, type-change and preview signals. Secure mode depends on authorization
 * and online state, and SetSecure shows or hides session content to match. Upload preparation is
 * tracked by operationPrepareId, and SendMessage sends either plain SDS text or the prepared
 * upload. Init must come before the other calls, and SessionClose undoes its session open and
 * typing attach.
 */
package com.im.stealthtalk.ui.view_models.chat

import android.net.Uri
import androidx.lifecycle.LiveData
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.call_control.enums.eCallSource
import com.im.stealthtalk.api.controls.file_transfer.file_upload.eOperationFileUpload
import com.im.stealthtalk.api.controls.history_control.eHistorySession
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.sds_control.enums.eSDSSendResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.chat.eEventChatItemInsert
import com.im.stealthtalk.events.chat.eEventChatItemUpdate
import com.im.stealthtalk.events.chat.eEventChatItemUpdateType
import com.im.stealthtalk.events.chat.eEventHistoryItemOpenFilePreview
import com.im.stealthtalk.events.chat.eEventHistorySessionUserUIData
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.file_transfer.eEventFileTransferPrepareError
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadStateUpdate
import com.im.stealthtalk.events.history.eEventChatItemDelete
import com.im.stealthtalk.events.history.eEventHistorySessionUpdateItems
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelChat : eViewModel() {

    /**
     * Carries the row index together with the item, so an observer can replace the row in place
     * instead of reloading the list.
     */
    sealed class eItemTypeUpdate {
        data class eItemTypeUpdateEvent(val index: Int, val item: eChatItem) : eItemTypeUpdate()
    }

    /**
     * Stays null until Init finds a record. While it is null, every partner-filtered handler and
     * most actions do nothing.
     */
    private var partner: eABRecord? = null
    private var historySession: eHistorySession? = null
    /**
     * Becomes true only through SetSecure while authorized, or through OnEventAuthorizationUpdate.
     */
    private var isSecure = false
    private var selfDestructPeriod = eSelfDestructPeriod.SDP_NEVER

    private val partnerABRecordLiveData = eMutableLiveData<eABRecord?>(null)
    private val mainActionAvailableLiveData = eMutableLiveData(true)
    private val secureLiveData = eMutableLiveData(false)
    private val selfDestructPeriodLiveData = eMutableLiveData(selfDestructPeriod)
    private val chatItemsLiveData = eMutableLiveData<List<eChatItem>>()
    private val chatItemUpdateLiveData = eMutableLiveData<eChatItem>()
    private val chatItemDeleteLiveData = eMutableLiveData<eChatItem>()
    private val chatItemAddLiveData = eMutableLiveData<Pair<Int, eChatItem>>()
    private val fileOpenPreviewLiveData = eMutableLiveData<eChatItemMessage?>(null)

    //file transfer
    private var operationPrepareId = with(eExtensionsInt) { Int.INVALID_ID }
    /**
     * A non-null value means a file is attached, and SendMessage then takes the upload path
     * instead of plain text.
     */
    private var fileName: String? = null
    private var fileSize: Long = 0

    private val typedTextLiveData = eMutableLiveData<String?>()
    private val fileNameLiveData = eMutableLiveData<String?>()
    private val fileSizeLiveData = eMutableLiveData<Long?>()
    private val filePrepareErrorLiveData = eMutableLiveData<String?>()
    /**
     * Starts at -1 and later receives the id of the operation that entered encryption.
     */
    private val fileTransferEncryptingLiveData = eMutableLiveData(-1)
    private val selfDestructUpdateLiveData = eMutableLiveData(true)
    private val itemTypeUpdateLiveData = eMutableLiveData<eItemTypeUpdate>()

    /**
     * When set, the next authorization update reveals content and sets secure to whatever the
     * authorization result is, whatever the previous secure state was.
     */
    private var waitAuthForSecureMsg = false

    companion object {
        private const val TAG = "eViewModelChat"
    }

    /**
     * Sorts a copy of the uids in ascending order, then appends the text of each text message
     * found, followed by a newline. Unknown uids and non-text items are skipped. Example: uids [5,
     * 2], where 2 is text "hi" and 5 is a file, gives "hi\n". Returns null without a session, and
     * an empty string when nothing matches.
     */
    public fun Copy(_uids: ArrayList<Int>): CharSequence? {
        return if(null == historySession) null else {
            val builder = StringBuilder()
            _uids.toTypedArray().apply { sort() }.forEach {
                val message = historySession?.items?.Find(it)
                if(null != message && message.IsTextMessage()) {
                    builder.append(message.text)
                    builder.append("\n")
                }
            }
            builder.toString()
        }
    }

    /**
     * If no record matches, the session is cleared and the method returns with partner null,
     * leaving earlier LiveData values untouched.
     */
    public fun Init(_uid: Int) {
        eLog.DEBUG(TAG, "[Init] _uid/$_uid")
        partner = eCore.Get().AddressBookControl().Records().FindByUid(_uid)
        if(null == partner) {
            eLog.DEBUG(TAG, "[Init] set session to null")
            historySession = null
            return
        }

        //Clear SDS notification in notification center
        eCore.Get().NotificationsControl().CancelUserSds(_uid)

        partnerABRecordLiveData.value = partner

        // The session and typing tracker are keyed by UidTRI, while Call uses Uid.
        historySession = eCore.Get().HistoryControl().SessionFindOrCreate(partner!!.UidTRI())
        eCore.Get().TypingTracker().ChatAttach(partner!!.UidTRI())

        historySession?.apply {
            Open()
            chatItemsLiveData.value = items
            // Runs after items are published and restores the secure flag, the self-destruct
            // period and the typed draft.
            UpdateUserUiData()
        }

        mainActionAvailableLiveData.value = eCore.Get().LobbyControl().IsOnline()

        // Clears any attachment prepared earlier, so it does not stay attached in this chat.
        FileTransferUploadPrepareStop()
    }

    /**
     * Returns CallOutStart's result. It returns true when there is no partner, so the caller sees
     * no failure.
     */
    public fun Call() = if(null != partner) {
        eCore.Get().CallControl().CallOutStart(partner!!.Uid(), false, eCallSource.USER_CHAT)
    } else true

    /**
     * Text is trimmed, and blank text becomes null. With no attachment, empty text gives
     * FAIL_OTHER; otherwise the SDS send result is returned. With an attachment, the upload found
     * by operationPrepareId sends the text with it, and FAIL_OTHER comes back if that operation is
     * missing or Send returns false.
     */
    fun SendMessage(_text: String?): eSDSSendResult {
        partner ?: return eSDSSendResult.FAIL_OTHER
        val text = MessagePrepare(_text)

        return if(null == fileName) {
            if(text.isNullOrEmpty()) eSDSSendResult.FAIL_OTHER
            else return eCore.Get().SDSControl().SendSDS(partner!!.UidTRI(), isSecure, text, selfDestructPeriod)
        } else {
            return if(eCore.Get().FileTransferControl().OperationUploadFind(operationPrepareId)?.Send(text, isSecure, selfDestructPeriod) == true) {
                eSDSSendResult.OK
            } else {
                eSDSSendResult.FAIL_OTHER
            }
        }
    }

    public fun OnTypingStarted() {
        if(eCore.IsInitialized()) eCore.Get().TypingTracker().TypingStarted()
    }

    public fun OnTypingFinished() {
        if(eCore.IsInitialized()) eCore.Get().TypingTracker().TypingFinished()
    }

    /**
     * Stores the returned id so later state events can be matched to this upload. Does nothing if
     * the core is not initialized or there is no partner.
     */
    public fun FileTransferUploadPrepareStart(_fileUri: Uri) {
        if(eCore.IsInitialized() && null != partner) {
            operationPrepareId = eCore.Get().FileTransferControl().UploadStart(partner!!.UidTRI(), _fileUri)
        }
    }

    /**
     * Cancels the upload and clears the attachment fields. Size is published as 0, not null.
     */
    public fun FileTransferUploadPrepareStop() {
        eCore.Get().FileTransferControl().UploadStop(operationPrepareId)
        operationPrepareId = -1
        fileName = null
        fileSize = 0

        fileNameLiveData.value = null
        fileSizeLiveData.value = 0
    }

    /**
     * Saves the ordinal of the self-destruct period, which UpdateUserUiData reads back as an index
     * into values().
     */
    public fun SaveUiData(text: String?) {
        historySession?.UIDataUpdate(isSecure, MessagePrepare(text), selfDestructPeriod.ordinal)
    }

    public fun LoadMore() {
        historySession?.Load()
    }

    public fun SecureToggle() { SetSecure(!isSecure) }

    public fun SetSelfDestructPeriod(_selfDestructPeriod: eSelfDestructPeriod) {
        selfDestructPeriod = _selfDestructPeriod
        selfDestructPeriodLiveData.value = _selfDestructPeriod
    }

    /**
     * Deletes each uid in turn. Without a session this does nothing.
     */
    public fun MessagesDelete(_uids: ArrayList<Int>) {
        _uids.forEach { historySession?.MessageDelete(it) }
    }

    /**
     * Returns false as soon as any selected message is a file transfer. Returns true otherwise,
     * including when there is no session.
     */
    public fun CheckForFileTransfer(_forwardItems: ArrayList<Int>): Boolean {
        historySession?.items?.forEach {item ->
            if(item is eChatItemMessage) {
                if(_forwardItems.contains(item.itemUid)) {
                    if(item.IsFileTransfer()) return false
                }
            }
        }

        return true
    }

    /**
     * Returns false if any selected message is not text. Returns true otherwise, including when
     * there is no session.
     */
    public fun CheckForTextOnlySelected(_selectedItems: ArrayList<Int>): Boolean {
        historySession?.items?.forEach {item ->
            if(item is eChatItemMessage) {
                if(_selectedItems.contains(item.itemUid)) {
                    if(!item.IsTextMessage()) return false
                }
            }
        }

        return true
    }

    /**
     * Dispatches by numeric event ID, casting each event to its handler's type. Unlisted IDs go to
     * the base class.
     */
    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            700 -> OnUserUiDataUpdate(_event.Cast())
            1303 -> OnChatItemInsert(_event.Cast())
            1304 -> OnChatItemUpdate(_event.Cast())
            1306 -> OnChatItemUpdateType(_event.Cast())
            1302 -> OnChatItemDelete(_event.Cast())
            5100 -> OnEventFileTransferOpenPreview(_event.Cast())
            8000 -> OnEventHistorySessionItemsUpdate(_event.Cast())
            2001 -> OnEventFileTransferUploadStateUpdate(_event.Cast())
            2002 -> OnEventFileTransferPrepareError(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }

    /**
     * Normally this can only switch secure off: newState = isSecure && authorized. Example: secure
     * is true and authorization is lost, so newState is false, the value is published and content
     * is hidden. The wait flag is the only path where an update can switch secure on.
     */
    override fun OnEventAuthorizationUpdate(_event: eEventAuthorizationUpdate) {
        super.OnEventAuthorizationUpdate(_event)

        val newState = when {
            waitAuthForSecureMsg -> {
                waitAuthForSecureMsg = false
                historySession?.ContentShow()
                eCore.Get().AuthControl().IsAuthorized()
            }
            else -> isSecure && eCore.Get().AuthControl().IsAuthorized()
        }

        if(newState != isSecure) {
            isSecure = newState
            secureLiveData.value = isSecure

            if(!isSecure) {
                historySession?.ContentHide()
            }
        }
    }

    /**
     * Going offline forces secure off. SecureToggle runs only while isSecure is true, so here it
     * always disables.
     */
    override fun OnEventLobbyStateUpdate() {
        super.OnEventLobbyStateUpdate()
        val control = eCore.Get().LobbyControl()
        mainActionAvailableLiveData.value = control.IsOnline()

        if(!control.IsOnline() && isSecure) {
            SecureToggle()
        }
    }

    /**
     * Refreshes the saved UI state only when the event is for this partner.
     */
    private fun OnUserUiDataUpdate(_event: eEventHistorySessionUserUIData) {
        if(null != partner && partner?.UidTRI() == _event.uidTRI) {
            UpdateUserUiData()
        }
    }

    private fun OnChatItemInsert(_event: eEventChatItemInsert) {
        eLog.DEBUG(TAG, "[OnChatItemInsert]")
        partner?.run {
            if(_event.item.uidTRI == UidTRI()) {
                chatItemAddLiveData.value = Pair(_event.position, _event.item)
            }
        }
    }

    /**
     * Forwards only message items that belong to this partner.
     */
    private fun OnChatItemUpdate(_event: eEventChatItemUpdate) {
        eLog.DEBUG(TAG, "[OnChatItemUpdate]")
        val item = _event.item
        partner?.run {
            if(item.uidTRI == UidTRI() && item.IsMessage()) {
                chatItemUpdateLiveData.value = item
            }
        }
    }

    private fun OnChatItemUpdateType(_event: eEventChatItemUpdateType) {
        val item = _event.item
        partner?.run {
            if(item.uidTRI == UidTRI()) {
                itemTypeUpdateLiveData.value = eItemTypeUpdate.eItemTypeUpdateEvent(_event.index, _event.item)
            }
        }
    }

    private fun OnChatItemDelete(_event: eEventChatItemDelete) {
        eLog.DEBUG(TAG, "[OnChatItemDelete]")
        partner?.run {
            if(_event.item.uidTRI == UidTRI()) {
                chatItemDeleteLiveData.value = _event.item
            }
        }
    }

    /**
     * Publishes the error text only for the upload currently being prepared.
     */
    private fun OnEventFileTransferPrepareError(e: eEventFileTransferPrepareError) {
        if(operationPrepareId == e.id) {
            filePrepareErrorLiveData.value = e.errorDesc
        }
    }

    private fun OnEventFileTransferUploadStateUpdate(_event: eEventFileTransferUploadStateUpdate) {
        eLog.DEBUG(TAG, "[OnEventFileTransferUploadStateUpdate]")
        if(operationPrepareId == _event.id) {
            val operation = eCore.Get().FileTransferControl().OperationUploadFind(_event.id)
            if(null != operation) {
                when(_event.state) {
                    // Publishes name and size so the UI shows the attachment.
                    eOperationFileUpload.eState.S_STARTING_PREPARE_SEND_WAIT -> {
                        fileName = operation.FileName()
                        fileSize = operation.FileSize()

                        fileNameLiveData.value = fileName
                        fileSizeLiveData.value = fileSize
                    }
                    // Clears the attachment display. operationPrepareId is left unchanged here.
                    eOperationFileUpload.eState.S_COMPLETE,
                    eOperationFileUpload.eState.S_STARTING_PREPARE_COMPLETE -> {
                        eLog.DEBUG(TAG, "[OnEventFileTransferUploadStateUpdate] operations add/${_event.id}")
                        fileName = null
                        fileSize = 0

                        fileNameLiveData.value = null
                        fileSizeLiveData.value = 0
                    }
                    // Hands the id to the encrypting observer, then resets it, so later events for
                    // this operation no longer match.
                    eOperationFileUpload.eState.S_NATIVE_ENCRYPTING -> {
                        eLog.DEBUG(TAG, "[OnEventFileTransferUploadStateUpdate] show encrypting")
                        fileTransferEncryptingLiveData.value = operationPrepareId
                        operationPrepareId = -1
                    }
                    eOperationFileUpload.eState.S_FAIL_START -> {
                        // Lcz may yield null, and only a non-null text is published.
                        val s = operation.StartFailReason().Lcz()

                        s?.run {
                            filePrepareErrorLiveData.value = this
                        }
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * Inside the inner run the receiver is the found item. Nothing is emitted if the uid is not in
     * the session's items.
     */
    private fun OnEventFileTransferOpenPreview(_event: eEventHistoryItemOpenFilePreview) {
        eLog.DEBUG(TAG, "[OnEventFileTransferOpenPreview]")
        partner?.run {
            if(_event.uidTRI == UidTRI()) {
                historySession?.items?.Find(_event.historyItemUid)?.run {
                    fileOpenPreviewLiveData.value = this
                }
            }
        }
    }

    /**
     * Republishes the whole list after a bulk change for this partner.
     */
    private fun OnEventHistorySessionItemsUpdate(_event: eEventHistorySessionUpdateItems) {
        partner?.run {
            if(_event.uidTRI == UidTRI()) {
                chatItemsLiveData.value = historySession?.items
            }
        }
    }

    /**
     * Goes through SetSecure, so a saved secure state takes effect only if authorized.
     * selfDestructTimeout indexes values() directly, so an out-of-range value throws.
     */
    private fun UpdateUserUiData() {
        historySession?.uiData?.apply {
            SetSecure(isSecure)
            SetSelfDestructPeriod(eSelfDestructPeriod.values()[selfDestructTimeout])
            typedTextLiveData.value = typedText
        }
    }

    /**
     * Does nothing if the value is unchanged. Enabling is tracked even when it is refused. Without
     * authorization, isSecure stays false, content is hidden and false is published.
     */
    private fun SetSecure(_new: Boolean) {
        if(isSecure != _new) {
            if(_new) {
                eTracker.TrackSimpleEvent(eTracker.eAction.ST_SMODE_ENBL_CHAT)
                if(eCore.Get().AuthControl().IsAuthorized()) {
                    isSecure = true
                    historySession?.ContentShow()
                } else {
                    isSecure = false
                    historySession?.ContentHide()
                }
            } else {
                eTracker.TrackSimpleEvent(eTracker.eAction.ST_SMODE_DISB_CHAT)
                isSecure = false
                historySession?.ContentHide()
            }

            secureLiveData.value = isSecure
        }
    }

    /**
     * Counterpart to Init: closes the session and detaches the typing tracker.
     */
    public fun SessionClose() {
        historySession?.Close()
        eCore.Get().TypingTracker().ChatDetach()
    }

    /**
     * Example: "  hi " gives "hi", and "   " or null gives null.
     */
    private fun MessagePrepare(_text: String?): String? {
        return if(_text.isNullOrBlank()) null else _text.trim()
    }

    /**
     * Exposes the mutable holders as read-only LiveData for observers.
     */
    public fun MainActionAvailableLiveData(): LiveData<Boolean> = mainActionAvailableLiveData
    public fun ChatItemsLiveData(): LiveData<List<eChatItem>> = chatItemsLiveData
    public fun ChatItemUpdateLiveData(): LiveData<eChatItem> = chatItemUpdateLiveData
    public fun ChatItemDeleteLiveData(): LiveData<eChatItem> = chatItemDeleteLiveData
    public fun ChatItemAddLiveData(): LiveData<Pair<Int, eChatItem>> = chatItemAddLiveData
    public fun ChatItemTypeUpdateLiveData(): LiveData<eItemTypeUpdate> = itemTypeUpdateLiveData

    public fun PartnerABRecordLiveData(): LiveData<eABRecord?> = partnerABRecordLiveData
    public fun GetSelfDestructPeriodLiveData(): LiveData<eSelfDestructPeriod> = selfDestructPeriodLiveData
    public fun FileTransferOpenPreviewLiveData(): LiveData<eChatItemMessage?> = fileOpenPreviewLiveData
    public fun GetSecureLiveData(): LiveData<Boolean> = secureLiveData

    public fun TypedTextLiveData(): LiveData<String?> = typedTextLiveData
    public fun FileNameLiveData(): LiveData<String?> = fileNameLiveData
    public fun FileSizeLiveData(): LiveData<Long?> = fileSizeLiveData
    public fun FilePrepareErrorLiveData(): LiveData<String?> = filePrepareErrorLiveData
    public fun FileTransferEncryptingLiveData(): LiveData<Int> = fileTransferEncryptingLiveData
    public fun SelfDestructUpdateLiveData(): LiveData<Boolean> = selfDestructUpdateLiveData
}
