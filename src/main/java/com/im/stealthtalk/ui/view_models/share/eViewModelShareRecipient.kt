/*
 * Adds recipient selection for one share operation on top of the address-book partner list. After
 * Init stores the operation id, the view toggles and queries contacts through the operation
 * obtained from ShareControl, and RecipientsApply commits the choice. Send availability follows
 * whether the operation has any recipients, and it is updated both after each local toggle and on
 * recipients events. A total-size-limit failure becomes a localized error string, and events for
 * other operation ids are ignored.
 */
package com.im.stealthtalk.ui.view_models.share

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.share.eOperationShare
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventShareOperationRecipientsUpdate
import com.im.stealthtalk.events.eEventShareOperationStateUpdate
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBookPartners
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelShareRecipient : eViewModelAddressBookPartners(false) {
    companion object

    /**
     * Holds INVALID_ID until Init, and every operation lookup and event filter in this class uses
     * it.
     */
    private var operationId: Int = with(eExtensionsInt) { Int.INVALID_ID }
    private val refreshRecipientsLiveData = eMutableLiveData(false)
    private val sendAvailableLiveData = eMutableLiveData(false)
    private val errorTotalLimitLiveData = eMutableLiveData<String>(null)

    fun ObserveSendAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        sendAvailableLiveData.observe(_owner, _observer)
    }

    fun ObserveRefreshRecipients(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        refreshRecipientsLiveData.observe(_owner, _observer)
    }

    fun ObserveErrorTotalLimit(_owner: LifecycleOwner, _observer: Observer<String>) {
        errorTotalLimitLiveData.observe(_owner, _observer)
    }

    fun Init(operationId: Int) {
        // The base partner list is initialised before the operation id is stored.
        super.Init()

        this.operationId = operationId
    }

    fun RecipientsToggle(contactUid: Int): Boolean {
        val operation = eCore.Get().ShareControl().Operation(operationId)
        // Returns false without toggling anything when the operation is not found.
        val result = if (operation != null) operation.RecipientToggle(contactUid) else false

        // The operation is looked up again after the toggle so the flag reflects the current
        // recipients. It is true only when at least one recipient remains.
        val recipients = eCore.Get().ShareControl().Operation(operationId)?.Recipients()
        sendAvailableLiveData.setValue(
            if (recipients != null) {
                !recipients.isEmpty()
            } else {
                false
            }
        )

        return result
    }

    fun IsChecked(contactUid: Int): Boolean {
        val operation = eCore.Get().ShareControl().Operation(operationId)
        // When the operation is not found, every contact reports as unchecked.
        return operation?.IsRecipient(contactUid) ?: false
    }

    fun RecipientsApply() {
        val operation = eCore.Get().ShareControl().Operation(operationId)
        operation?.RecipientsApply()
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            4000 -> OnEventOperationShareStateUpdate((_event.Cast() as eEventShareOperationStateUpdate))
            4001 -> OnEventOperationShareRecipientsUpdate((_event.Cast() as eEventShareOperationRecipientsUpdate))
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventOperationShareStateUpdate(event: eEventShareOperationStateUpdate) {
        // Only the total-size-limit failure of this operation is handled here; every other state,
        // or any other operation id, returns at once.
        if (operationId != event.operationId || event.state != eOperationShare.eState.S_FAIL_TOTAL_FILE_SIZE_LIMIT) {
            return
        }

        // The message formats the full monthly maximum from AccountsCtrl, with nothing subtracted
        // from it.
        errorTotalLimitLiveData.setValue(
            String.format(
                eLocalizationControl.Get("share_error_files_total_size_limit"),
                eUtilsFile.FormatSize(eCore.Get().AccountsCtrl().MaxMonthTotalBytesToTransfer())
            )
        )
    }

    private fun OnEventOperationShareRecipientsUpdate(event: eEventShareOperationRecipientsUpdate) {
        if (operationId != event.operationId) {
            return
        }

        // The refresh flag is only ever set to true in this class.
        if (event.isFromChips) {
            refreshRecipientsLiveData.setValue(true)
        }

        // Recomputed from the recipient list carried by the event, independently of
        // RecipientsToggle.
        sendAvailableLiveData.setValue(!event.recipients.isEmpty())
    }
}
