/*
 * Drives one share or forward operation through a state machine. It takes incoming text, URIs or
 * forward item ids, checks monthly transfer limits when files are involved, then collects
 * recipients and sends. Start posts S_STARTING to the UI thread. Each State call stores the new
 * state, broadcasts eEventShareOperationStateUpdate and runs that state's entry action, which may
 * chain into further states. The UI then calls the recipient, secure and self-destruct setters and
 * finally ParamsApply. Text is sent directly through SDSControl; every other type goes to
 * eShareService in a Bundle, and the service reports back through ServiceCompleteTask.
 */
package com.im.stealthtalk.api.controls.share

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.eEventShareOperationRecipientsUpdate
import com.im.stealthtalk.events.eEventShareOperationStateUpdate
import com.im.stealthtalk.ui.recyclerviews.items.share.share_preview.eRecyclerItemShareFile
import com.im.stealthtalk.ui.types.eForwardItem
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.utils.eUtilsConst

/**
 * Only one source is used: OnStateParseParams checks sharedText first, then forwardItems, then
 * sharedUris, so non-null text wins even when URIs are also given. forwardFromUidTRI selects the
 * history session in which forward ids are looked up.
 */
class eOperationShare (
    _owner: eOperationOwner,

    val id: Int,
    private val sharedText: String?,
    private val sharedUris: Array<out Uri?>?,
    private val forwardItems: ArrayList<Int>?,
    private val forwardFromUidTRI: Int,

    ) : eOperation(_owner) {
    /**
     * Set by ParamsApply; for text it is sent as its own message after the text, otherwise it is
     * passed to the service.
     */
    private var comment: String? = null
    private var isSecure=false
    /**
     * Name and size of the file that failed the per-file check, read by the UI to explain a
     * size-limit failure.
     */
    private var limitedFileName: String? = null
    private var limitedFileSize: Long = 0
    private var state = eState.S_OPEN
    private var type = eShareType.T_INVALID
    /**
     * Holds at most one record per uid, because RecipientToggle removes any match before deciding
     * to add.
     */
    private val recipients: MutableList<eABRecord> = ArrayList()
    private var selfDestructPeriod = eSelfDestructPeriod.SDP_NEVER

    /**
     * Rebuilt from scratch by ParseUris for images or by the limits check for files, then passed
     * to the service.
     */
    private val acceptedUriList: MutableList<Uri> = mutableListOf()
    /**
     * Display entries for files that passed the limits check; their sizes feed
     * IsCanSendToAllRecipients.
     */
    private val acceptedFiles: MutableList<eRecyclerItemShareFile> = mutableListOf()
    private val acceptedForwardItems: MutableList<eForwardItem> = mutableListOf()

    /**
     * State runs no entry action for the S_FAIL states or for S_WAIT_RECIPIENTS, S_WAIT_SEND and
     * S_FILE_SENDING; these wait for outside calls.
     */
    enum class eState {
        S_OPEN,
        S_STARTING,
        S_STARTING_PARSE_PARAMS,
        S_STARTING_FILE_TRANSFER_LIMITS_WAIT,
        S_STARTING_FILE_TRANSFER_LIMITS_CHECK,
        S_STARTED,
        S_WAIT_RECIPIENTS,
        S_WAIT_SEND,
        S_FILE_SENDING,
        S_COMPLETE,
        S_FAIL_PARAMS,
        S_FAIL_FORWARD_ITEMS_EMPTY,
        S_FAIL_COUNT_SHARED_ITEMS_LIMIT,
        S_FAIL_FILE_NAME,
        S_FAIL_FILE_SIZE_LIMIT,
        S_FAIL_TOTAL_FILE_SIZE_LIMIT,
        S_FAIL_NO_FILE_TO_SHARE
    }
    enum class eShareType {
        T_INVALID,
        T_FORWARD,
        T_TEXT,
        T_IMAGE,
        T_FILE
    }

    /**
     * The first transition is posted to the UI thread, so state handling runs there and not in the
     * caller's frame; nothing is posted if the base Start returns false.
     */
    override fun Start(): Boolean {
        eLog.DEBUG(TAG, "[Start]")
        val ret = super.Start()
        if (ret) {
            eUtilsUiThread.Post {
                State(eState.S_STARTING)
            }
        }
        return ret
    }

    /**
     * Removes the pending starter so a stopped operation does not resume parsing once the context
     * can work.
     */
    override fun Stop() {
        eLog.DEBUG(TAG, "[Stop]")

        eUtilsUiThread.RemoveCallback(starterCallback)

        super.Stop()
    }

    /**
     * Removing every record with this uid doubles as the membership test: if none was removed, the
     * record is added and true is returned. An unknown uid changes nothing and returns false, but
     * an update event is still posted.
     */
    fun RecipientToggle(uid: Int, notifyRecipients:Boolean=false): Boolean {
        var added = false
        val record = eCore.Get().AddressBookControl().Records().FindByUid(uid)

        if(record!=null) {
            if (!recipients.removeAll { it.Uid() == uid }) {
                added = true
                recipients.add(record)
            }
        }
        eUtilsUiThread.Post {
            eEventRouter.Send(eEventShareOperationRecipientsUpdate(id, recipients, notifyRecipients))
        }
        return added
    }

    fun IsRecipient(uid: Int): Boolean {
        return recipients.any { it.Uid() == uid }
    }

    /**
     * Acts only while waiting for recipients. An empty list fails at once without posting.
     * Otherwise, for example, files of 3 MB and 2 MB sent to 3 recipients need 15 MB, which must
     * be strictly below the bytes left this month; with exactly 15 MB left, the operation fails.
     */
    fun RecipientsApply() {
        if (state == eState.S_WAIT_RECIPIENTS) {
            if(recipients.isEmpty()){
                State(eState.S_FAIL_PARAMS)
                return
            }
            if (!IsCanSendToAllRecipients()) {
                eUtilsUiThread.Post {
                    State(eState.S_FAIL_TOTAL_FILE_SIZE_LIMIT)
                }
            } else {
                eUtilsUiThread.Post {
                    State(eState.S_WAIT_SEND)
                }
            }
        }
    }

    fun SecureToggle(){
        isSecure=!isSecure
    }

    fun SelfDestructPeriodApply(_selfDestructPeriod: eSelfDestructPeriod){
        selfDestructPeriod = _selfDestructPeriod
    }

    /**
     * Text shares are sent here as one message per recipient, followed by the comment when
     * present, and complete immediately. Every other type is handed to eShareService; file shares
     * also move to S_FILE_SENDING 250 ms later.
     */
    fun ParamsApply(_comment: String?){
        eLog.DEBUG(TAG, "[ParamsApply]")

        comment = _comment
        if (type == eShareType.T_TEXT && sharedText != null){
            for (recipient in recipients) {
                eCore.Get()
                    .SDSControl()
                    .SendSDS(recipient.UidTRI(), isSecure, sharedText, selfDestructPeriod)
                if (comment != null) {
                    eCore.Get().SDSControl().SendSDS(recipient.UidTRI(), isSecure, comment!!, selfDestructPeriod)
                }
            }

            State(eState.S_COMPLETE)
        } else {
            ShareServiceStart()

            if (type == eShareType.T_FILE) {
                eUtilsUiThread.PostDelayed({ State(eState.S_FILE_SENDING) }, 250)
            }
        }
    }

    /**
     * Completion report from the service; entering S_COMPLETE schedules OnComplete 250 ms later.
     */
    fun ServiceCompleteTask() {
        State(eState.S_COMPLETE)
    }

    /**
     * Only these two numeric IDs are handled here; every other event goes to the base class.
     */
    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            2000 ->
            {
                OnEventFileTransferLimitsUpdate()
            }
            401 ->
            {
                val event: eEventABRecordUpdate = _event.Cast()
                OnEventABRecordUpdate(event)
            }

            else -> super.OnEvent(_event)
        }
    }

    /**
     * A recipient who becomes blocked is dropped through RecipientToggle; the match uses UidTRI
     * while the toggle uses Uid.
     */
    private fun OnEventABRecordUpdate(_event: eEventABRecordUpdate) {
        if (_event.record.UserMode().IsBlocked()) {
            if (recipients.any { it.UidTRI() == _event.record.UidTRI() }) {
                RecipientToggle(_event.record.Uid(), false)
            }
        }
    }

    /**
     * Setting the same state again is ignored, so the event is not resent and the entry action
     * does not rerun. The event is sent before the entry action, and entry actions may call State
     * again, so one call can step through several states at once, e.g. S_STARTED straight into
     * S_WAIT_RECIPIENTS.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] $state => $_state")

        if (state != _state) {
            state = _state
            eEventRouter.Send(eEventShareOperationStateUpdate(id, state))
            when (state) {
                eState.S_STARTING -> OnStateStarting()
                eState.S_STARTING_PARSE_PARAMS -> OnStateParseParams()
                eState.S_STARTING_FILE_TRANSFER_LIMITS_WAIT -> OnStateFileTransferLimitsWait()
                eState.S_STARTING_FILE_TRANSFER_LIMITS_CHECK -> OnStateFileTransferLimitsCheck()
                eState.S_STARTED -> State(eState.S_WAIT_RECIPIENTS)
                eState.S_COMPLETE -> eUtilsUiThread.PostDelayed({ OnComplete() }, 250)
                else -> {}
            }
        }
    }

    /**
     * Kept as a field so Stop can remove the same Runnable instance that was handed to
     * PostWhenContextCanWork.
     */
    private val starterCallback: Runnable = Runnable {
        State(eState.S_STARTING_PARSE_PARAMS)
    }

    /**
     * If the core is not ready, parsing is deferred through starterCallback until the context can
     * work.
     */
    private fun OnStateStarting() {
        if(eCore.IsInitialized() && eCore.Get().LobbyControl().IsContextCanWork()){
            State(eState.S_STARTING_PARSE_PARAMS)
        } else {
            eUtilsUiThread.PostWhenContextCanWork(starterCallback)
        }
    }

    private fun OnStateParseParams() {
        if (sharedText != null) {
            type = eShareType.T_TEXT
            eUtilsUiThread.PostWhenContextCanWork { State(eState.S_STARTED) }
        } else if (forwardItems != null) {
            PrepareForward()
        } else if (sharedUris != null && sharedUris.isNotEmpty()) {
            ParseUris()
        } else {
            State(eState.S_FAIL_PARAMS)
        }
    }

    /**
     * Ids missing from the session are dropped silently, as is everything when there is no
     * session; the operation fails only when no item remains.
     */
    private fun PrepareForward() {
        type = eShareType.T_FORWARD

        acceptedForwardItems.clear()
        val session = eCore.Get().HistoryControl().SessionFind(forwardFromUidTRI)
        if (session != null) {
            for (id in forwardItems!!) {
                val item = session.items.Find(id)
                if (item != null) {
                    acceptedForwardItems.add(eForwardItem(item))
                }
            }
        }

        State(if (acceptedForwardItems.isEmpty()) eState.S_FAIL_FORWARD_ITEMS_EMPTY else eState.S_STARTED)
    }

    /**
     * More than 10 URIs fail outright, and null entries are skipped. The share starts as images;
     * the first URI that is not a supported image, or has a GIF type that eUtilsFile.IsGif does
     * not confirm, turns the whole share into a file share and hands off to the limits check.
     * Images skip S_STARTED and wait for recipients directly.
     */
    private fun ParseUris() {
        eLog.DEBUG(TAG, "[ParseUris]")

        if (sharedUris!!.size>10) {
            State(eState.S_FAIL_COUNT_SHARED_ITEMS_LIMIT)
        } else {

            type =
                eShareType.T_IMAGE
            acceptedUriList.clear()
            for (uri in sharedUris) {
                if (uri == null)
                    continue

                // This local shadows the property, hence this.type below.
                val type = eMediaFileType.GetFileTypeForMimeType(
                    eApplication.Instance().getContentResolver().getType(uri))
                if (!type.IsSupportedImageFileType() ||
                    (type == eMediaFileType.GIF && !eUtilsFile.IsGif(uri))) {
                    this.type = eShareType.T_FILE

                    State(eState.S_STARTING_FILE_TRANSFER_LIMITS_WAIT)

                    return
                }

                acceptedUriList.add(uri)
            }

            eUtilsUiThread.PostWhenContextCanWork { State(eState.S_WAIT_RECIPIENTS) }
        }
    }

    /**
     * If limits are not known yet, the state stays waiting until OnEvent delivers the update.
     */
    private fun OnStateFileTransferLimitsWait() {
        if (eCore.Get().FileTransferControl().IsNativeLimitsUpdated()) {
            State(eState.S_STARTING_FILE_TRANSFER_LIMITS_CHECK)
        }
    }

    /**
     * Ignores limit updates that arrive in any other state.
     */
    private fun OnEventFileTransferLimitsUpdate() {
        if (state == eState.S_STARTING_FILE_TRANSFER_LIMITS_WAIT) {
            State(eState.S_STARTING_FILE_TRANSFER_LIMITS_CHECK)
        }
    }

    /**
     * Bytes left equal the monthly maximum minus bytes already transferred this month. Each named,
     * non-empty file must pass the per-file rule and is then added to a running total; with 10 MB
     * left, files of 4, 4 and 3 MB fail on the third file, at 11 MB. A file rejected by the
     * per-file rule counts as a total-limit failure when it alone exceeds what is left.
     */
    private fun OnStateFileTransferLimitsCheck() {
        val totalAllowed = eCore.Get().AccountsCtrl().MaxMonthTotalBytesToTransfer() -
                eCore.Get().FileTransferControl().currentMonthTransferredBytes
        if (eUtilsConst.isDebug) {
            eLog.DEBUG(
                TAG,
                "[OnStateFileTransferLimitsCheck] totalAllowed/$totalAllowed, uri count/${sharedUris!!.size}"
            )
        }

        var fileSizeTotal: Long = 0
        acceptedUriList.clear()

        var displayInfo: eUtilsFile.eFileDisplayInfo?
        for (uri in sharedUris!!) {
            if (uri == null)
                continue

            displayInfo = eUtilsFile.FileDisplayInfoByUri(uri)

            // A null displayInfo also lands here because its fileName is then null, which makes
            // the non-null assertion below hold.
            if (displayInfo?.fileName.isNullOrEmpty()){
                continue
            }

            // empty files are skipped
            if (displayInfo != null && displayInfo.fileSize == 0L) {
                continue
            }

            if (!eCore.Get().AccountsCtrl().IsFileCanBeSend(displayInfo!!.fileSize)) {
                limitedFileName = displayInfo.fileName
                limitedFileSize = displayInfo.fileSize
                if (totalAllowed < displayInfo.fileSize) {
                    State(eState.S_FAIL_TOTAL_FILE_SIZE_LIMIT)
                } else {
                    State(eState.S_FAIL_FILE_SIZE_LIMIT)
                }

                return
            }

            fileSizeTotal += displayInfo.fileSize
            eLog.DEBUG(
                TAG,
                "[OnStateFileTransferLimitsCheck] fileSizeTotal/$fileSizeTotal, totalAllowed/$totalAllowed"
            )
            if (fileSizeTotal > totalAllowed) {
                State(eState.S_FAIL_TOTAL_FILE_SIZE_LIMIT)
                return
            }

            acceptedUriList.add(uri)
            acceptedFiles.add(eRecyclerItemShareFile(displayInfo.fileName!!, displayInfo.fileSize))
        }

        // Every URI was null, nameless or empty.
        if (acceptedUriList.isEmpty()) {
            State(eState.S_FAIL_NO_FILE_TO_SHARE)
            return
        }

        State(eState.S_STARTED)
    }

    /**
     * Recipients travel as UidTRI values under fixed keys that the service reads back. From
     * Android O, a service started from the background must use startForegroundService.
     */
    private fun ShareServiceStart() {
        val context = eApplication.Instance()
        val intent = Intent(context, eShareService::class.java)

        val recipientTRIs: MutableList<Int> = ArrayList()
        for (recipient in recipients) {
            recipientTRIs.add(recipient.UidTRI())
        }

        val data = Bundle()
        data.putInt("com.app.stealthtalk.share.id", id)
        data.putSerializable("com.app.stealthtalk.share.type", type)
        data.putBoolean("com.app.stealthtalk.share.is_secure", isSecure)
        data.putSerializable("com.app.stealthtalk.share.self_destruct_period", selfDestructPeriod)
        data.putIntegerArrayList("com.app.stealthtalk.share.forward_items", forwardItems)
        data.putInt("com.app.stealthtalk.share.forward_from", forwardFromUidTRI)
        data.putParcelableArrayList("com.app.stealthtalk.share.uri", ArrayList(acceptedUriList))
        data.putIntegerArrayList("com.app.stealthtalk.share.recipients", ArrayList(recipientTRIs))
        data.putString("com.app.stealthtalk.share.comment", comment)
        intent.putExtras(data)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            eLog.DEBUG(TAG, "[ShareServiceStart][O][" + Build.VERSION.SDK_INT + "]")
            context.startForegroundService(intent)
        } else {
            eLog.DEBUG(TAG, "[ShareServiceStart][Pre O][" + Build.VERSION.SDK_INT + "]")
            context.startService(intent)
        }
    }

    /**
     * For image shares acceptedFiles is empty, so the product is 0 and any positive allowance
     * passes.
     */
    private fun IsCanSendToAllRecipients(): Boolean {
        var fileSize: Long = 0
        for (item in acceptedFiles) {
            fileSize += item.fileSize
        }
        val maxCanBeSend =
            eCore.Get().AccountsCtrl().MaxMonthTotalBytesToTransfer() - eCore.Get()
                .FileTransferControl().currentMonthTransferredBytes
        eLog.DEBUG(TAG, "[IsCanSendToAllRecipients] sending/" + fileSize * recipients.size + " < limit/" + maxCanBeSend)
        return fileSize * recipients.size < maxCanBeSend
    }

    fun ShareType(): eShareType {
        return type
    }

    fun SharedText(): String? {
        return sharedText
    }

    /**
     * Returns the internal lists directly, whereas Recipients returns a copy.
     */
    fun AcceptedImages(): List<Uri> {
        return acceptedUriList
    }

    fun AcceptedFiles(): List<eRecyclerItemShareFile> {
        return acceptedFiles
    }

    fun ForwardItems(): List<eForwardItem> {
        return acceptedForwardItems
    }

    fun Recipients(): List<eABRecord> {
        return recipients.toList()
    }

    fun IsSecure(): Boolean {
        return isSecure
    }

    fun SelfDestructPeriod(): eSelfDestructPeriod {
        return selfDestructPeriod
    }

    fun LimitedFileName(): String? {
        return limitedFileName
    }

    fun LimitedFileSize(): Long {
        return limitedFileSize
    }
    companion object{
        private const val TAG="eOperationShare"
    }
}
