/*
 * Backs the dialog shown while a file upload is being prepared, and exposes the file name, size,
 * progress, remaining monthly transfer allowance and a completion flag as live data. Init must run
 * first with the upload operation id. It fills name and size from the matching operation and
 * computes the limit, or marks the dialog complete at once if the id is invalid. After that,
 * OnEvent feeds state and progress events to handlers that ignore other operations' ids, and the
 * dialog completes once the upload is transferring or has failed to start. Cancel looks the
 * operation up again by id.
 */
package com.im.stealthtalk.ui.view_models.alert_dialog

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.file_transfer.file_upload.eOperationFileUpload
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadProgressUpdate
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadStateUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAlertDialogFileTransferPrepare
: eViewModel()
{
    // Set only by Init; both event handlers and Cancel use it to pick out this dialog's upload.
    private var operationId: Int = Int.INVALID_ID
    private val fileNameLiveData = eMutableLiveData<String>()
    private val fileSizeLiveData = eMutableLiveData<Long>()
    private val progressLiveData = eMutableLiveData<Float>()
    private val limitLiveData = eMutableLiveData<Long>()
    private val completeLiveData = eMutableLiveData<Boolean>()

    fun ObserveFileName
    (
        _owner: LifecycleOwner,
        _observer: Observer<String>
    )
    {
        this.fileNameLiveData.observe(_owner, _observer)
    }

    fun ObserveFileSize
    (
        _owner: LifecycleOwner,
        _observer: Observer<Long>
    )
    {
        this.fileSizeLiveData.observe(_owner, _observer)
    }

    fun ObserveProgress
    (
        _owner: LifecycleOwner,
        _observer: Observer<Float>
    )
    {
        this.progressLiveData.observe(_owner, _observer)
    }

    fun ObserveLimit
    (
        _owner: LifecycleOwner,
        _observer: Observer<Long>
    )
    {
        this.limitLiveData.observe(_owner, _observer)
    }

    fun ObserveComplete
    (
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    )
    {
        this.completeLiveData.observe(_owner, _observer)
    }

    fun Init
    (
        _operationId: Int
    )
    {
        eLog.DEBUG(TAG, "[Init] _operationId/$_operationId")
        this.operationId = _operationId

        if(this.operationId.IsValidId())
        {
            val operationUpload = eCore.Get().FileTransferControl().OperationUploadFind(_id = this.operationId)
            // If no upload with this id is found, name and size stay unset but the limit is still
            // published.
            if(operationUpload!=null)
            {
                this.fileNameLiveData.setValue(operationUpload.FileName())
                this.fileSizeLiveData.setValue(operationUpload.FileSize())
            }

            // Allowance left this month is the account maximum minus the bytes already
            // transferred; for example, a maximum of 1000 with 300 used gives 700.
            this.limitLiveData.setValue(
                eCore.Get().AccountsCtrl().MaxMonthTotalBytesToTransfer() -
                eCore.Get().FileTransferControl().currentMonthTransferredBytes
            )
        }
        else
        {
            this.completeLiveData.setValue(true)
        }
    }

    fun Cancel()
    {
        // Does nothing when the lookup finds no upload for the stored id.
        eCore.Get().FileTransferControl().OperationUploadFind(_id = this.operationId)?.Cancel()
    }

    override fun OnEvent
    (
        _event: eEvent
    )
    {
        // Each matched ID is cast to the event type its handler takes; every other ID goes to the
        // base view model.
        when(_event.ID())
        {
            2001 -> this.OnEventStateUpdate(_event = _event.Cast())
            2003 -> this.OnEventProgressUpdate(_event = _event.Cast())

            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventProgressUpdate
    (
        _event: eEventFileTransferUploadProgressUpdate
    )
    {
        if(this.operationId==_event.id)
        {
            eLog.DEBUG(TAG, "[OnEventProgressUpdate] progress/${_event.progress}")
            this.progressLiveData.setValue(_event.progress)
        }
    }

    private fun OnEventStateUpdate
    (
        _event: eEventFileTransferUploadStateUpdate
    )
    {
        if(this.operationId==_event.id)
        {
            eLog.DEBUG(TAG, "[OnEventStateUpdate] state/${_event.state}")

            // Either of these states ends the preparing phase, so the dialog is told to close; any
            // other state is only logged.
            if
            (
                _event.state==eOperationFileUpload.eState.S_TRANSFERRING ||
                _event.state==eOperationFileUpload.eState.S_FAIL_START
            )
            {
                eLog.DEBUG(TAG, "[OnEventStateUpdate] dismiss dialog")
                this.completeLiveData.setValue(true)
            }
        }
    }

    companion object
    {
        private const val TAG = "eViewModelAlertDialogFileTransferPrepare"
    }
}
