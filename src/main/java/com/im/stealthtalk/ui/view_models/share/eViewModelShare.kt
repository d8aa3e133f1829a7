/*
 * Backs the share screen. Init asks ShareControl to start a share operation and keeps the returned
 * id. Share events tagged with that id become a screen state, a list of recipient rows or a
 * localized error string, and each of these is published through its own LiveData with a matching
 * Observe method for the view. Events for any other operation id are dropped, so nothing is
 * published from events before Init has stored the id. When the view model is cleared, the same
 * operation is stopped.
 */
package com.im.stealthtalk.ui.view_models.share

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.share.eOperationShare
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventShareOperationRecipientsUpdate
import com.im.stealthtalk.events.eEventShareOperationStateUpdate
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelShare : eViewModel() {
    companion object {
        private const val TAG: String = "eViewModelCallShare"
    }

    /**
     * Screen-side states. The state handler only ever sets the last four, each mapped from one
     * eOperationShare state; S_NONE and S_EMPTY are not assigned anywhere in this class.
     */
    enum class eState {
        S_NONE,
        S_EMPTY,
        S_RECIPIENT_SELECT,
        S_PREVIEW,
        S_FILE_SENDING,
        S_COMPLETE
    }



    private val recipientsLiveData = eMutableLiveData<List<eABPartnerRecyclerItem>>()
    private val stateLiveData = eMutableLiveData<eState>()
    private val errorLiveData = eMutableLiveData<String>()
    private val operationIdLiveData = eMutableLiveData<Int>()

    /**
     * Holds the INVALID_ID sentinel until Init runs, and every event handler compares incoming
     * operation ids against it.
     */
    private var operationId = with(eExtensionsInt) { Int.INVALID_ID }

    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveOperationId(_owner: LifecycleOwner, _observer: Observer<Int>) {
        operationIdLiveData.observe(_owner, _observer)
    }

    fun ObserveRecipients(_owner: LifecycleOwner, _observer: Observer<List<eABPartnerRecyclerItem>>) {
        recipientsLiveData.observe(_owner, _observer)
    }

    fun ObserveError(_owner: LifecycleOwner, _observer: Observer<String>) {
        errorLiveData.observe(_owner, _observer)
    }

    override fun onCleared() {
        super.onCleared()

        // This also runs when Init was never called, in which case the INVALID_ID sentinel is what
        // reaches ShareStop.
        eCore.Get().ShareControl().ShareStop(operationId)
    }

    fun Init(
        mimeType: String?,
        uriList: Array<Uri>?,
        list: ArrayList<Int>?,
        maxFilesCount: Int
    ) {
        eLog.DEBUG(TAG, "[Init]")
        // Resets the recipient rows to an empty list before the operation starts, so observers
        // begin from an empty list.
        recipientsLiveData.value = listOf<eABPartnerRecyclerItem>()

        val id = eCore.Get().ShareControl().ShareStart(
            mimeType,
            uriList,
            list,
            maxFilesCount
        )

        // Kept in the field for event filtering, RecipientRemove and ShareStop in onCleared, and
        // also published so observers learn which operation was started.
        operationId = id
        operationIdLiveData.setValue(id)
    }

    fun RecipientRemove(recipientUid: Int) {
        val operation = eCore.Get().ShareControl().Operation(operationId)
        operation?.RecipientToggle(recipientUid, true)
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Each cast assumes that Cast() returns the event type matching its ID; a mismatch
            // throws ClassCastException. Unlike the other share view models, both handled IDs also
            // reach the base class afterwards.
            4000 -> OnEventOperationShareStateUpdate((_event.Cast() as eEventShareOperationStateUpdate))
            4001 -> OnEventOperationShareRecipientsUpdate((_event.Cast() as eEventShareOperationRecipientsUpdate))
        }

        super.OnEvent(_event)
    }

    private fun OnEventOperationShareStateUpdate(update: eEventShareOperationStateUpdate?) {
        eLog.DEBUG(TAG, "[OnEventOperationShareStateUpdate] state/" + update?.state)

        // A null update gives a null id, which never equals the Int field, so null updates return
        // here. Past this check the compiler treats update as non-null.
        if (operationId != update?.operationId) {
            return
        }

        val state = update.state
        when (state) {
            eOperationShare.eState.S_WAIT_RECIPIENTS -> stateLiveData.setValue(eState.S_RECIPIENT_SELECT)
            eOperationShare.eState.S_WAIT_SEND -> stateLiveData.setValue(eState.S_PREVIEW)
            eOperationShare.eState.S_FILE_SENDING -> stateLiveData.setValue(eState.S_FILE_SENDING)
            eOperationShare.eState.S_COMPLETE -> stateLiveData.setValue(eState.S_COMPLETE)
            eOperationShare.eState.S_FAIL_COUNT_SHARED_ITEMS_LIMIT -> errorLiveData.setValue(
                String.format(
                    eLocalizationControl.Get("share_error_files_count_limit"),
                    10
                )
            )
            // The message needs the offending file's name and size from the operation. If the
            // operation can no longer be found, no error is published for this state.
            eOperationShare.eState.S_FAIL_FILE_SIZE_LIMIT -> {
                val operation = eCore.Get().ShareControl().Operation(operationId)
                operation?.let {
                    errorLiveData.setValue(
                        String.format(
                            eLocalizationControl.Get("share_error_file_too_large"),
                            operation.LimitedFileName(),
                            eUtilsFile.FormatSize(operation.LimitedFileSize()),
                            eUtilsFile.FormatSize(eCore.Get().AccountsCtrl().MaxFileSizeAllowed())
                        )
                    )
                }
            }
            // Shows what remains of the monthly allowance. With a maximum of 1000 bytes and 400
            // bytes already transferred this month, 600 bytes is formatted into the message.
            eOperationShare.eState.S_FAIL_TOTAL_FILE_SIZE_LIMIT -> errorLiveData.setValue(
                String.format(
                    eLocalizationControl.Get("share_error_files_total_size_limit"),
                    eUtilsFile.FormatSize(
                        eCore.Get().AccountsCtrl().MaxMonthTotalBytesToTransfer()
                                - eCore.Get().FileTransferControl().currentMonthTransferredBytes
                    )
                )
            )
            else -> {}
        }
    }

    private fun OnEventOperationShareRecipientsUpdate(update: eEventShareOperationRecipientsUpdate?) {
        eLog.DEBUG(TAG, "[OnEventOperationShareRecipientsUpdate]")

        if (operationId != update?.operationId) {
            return
        }

        // The rows are rebuilt from scratch on every update, so the published list always matches
        // the full recipient set in the event, in the event's order.
        val items: MutableList<eABPartnerRecyclerItem> = mutableListOf()

        for (recipient in update.recipients) {
            items.add(
                eABPartnerRecyclerItem(
                    recipient.Uid(),
                    recipient.FullName().toString()
                )
            )
        }

        recipientsLiveData.setValue(items)
    }
}
