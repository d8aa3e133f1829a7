/*
 * Exposes one pending share operation to the UI as a set of observable fields. Init stores the
 * operation id and copies the operation's type, secure flag, self-destruct period and
 * type-specific payload out of the core share control. Later edits to params, the secure flag or
 * the period are applied to that same operation and then read back, so the LiveData mirrors what
 * the operation reports rather than what the UI asked for. Send availability follows
 * authorization: Init seeds it and authorization events keep it current.
 */
package com.im.stealthtalk.ui.view_models.share

import android.net.Uri

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.share.eOperationShare
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.ui.types.eForwardItem
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModel

class eViewModelShareSend : eViewModel() {

    //region Variables
    private var operationId: Int = Int.INVALID_ID
    //endregion

    //region LiveData
    private val shareTypeLiveData = MutableLiveData<eOperationShare.eShareType?>()
    /**
     * Init fills only one of the three payload fields, chosen by share type. The other two keep
     * whatever they held before, which is no value on a fresh instance.
     */
    private val sharedTextLiveData = MutableLiveData<String?>()
    private val forwardItemsLiveData = MutableLiveData<List<eForwardItem>?>()
    private val imageUrisLiveData = MutableLiveData<List<Uri>?>()
    private val secureLiveData = MutableLiveData<Boolean?>()
    private val selfDestructPeriodLiveData = MutableLiveData<eSelfDestructPeriod?>()
    private val isSendAvailableLiveData = MutableLiveData<Boolean?>()
    //endregion

    //region Observers
    @MainThread
    fun ObserveShareType(
        _owner: LifecycleOwner,
        _observer: Observer<eOperationShare.eShareType?>
    ) {
        shareTypeLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun ObserveSharedText(
        _owner: LifecycleOwner,
        _observer: Observer<String?>
    ) {
        sharedTextLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun ObserveForwardItems(
        _owner: LifecycleOwner,
        _observer: Observer<List<eForwardItem>?>
    ) {
        forwardItemsLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun ObserveImageUris(
        _owner: LifecycleOwner,
        _observer: Observer<List<Uri>?>
    ) {
        imageUrisLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun ObserveSecure(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean?>
    ) {
        secureLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun ObserveSelfDestructPeriod(
        _owner: LifecycleOwner,
        _observer: Observer<eSelfDestructPeriod?>
    ) {
        selfDestructPeriodLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun ObserveSendAvailable(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean?>
    ) {
        isSendAvailableLiveData.observe(_owner, _observer)
    }
    //endregion

    @MainThread
    public fun Init(_operationId: Int){
        operationId = _operationId

        // If no operation exists for the id, none of the share fields are set, but send
        // availability below is still updated.
        eCore.Get().ShareControl().Operation(operationId)?.let { share ->
            shareTypeLiveData.value = share.ShareType()
            secureLiveData.value = share.IsSecure()
            selfDestructPeriodLiveData.value = share.SelfDestructPeriod()
            when(share.ShareType()){
                eOperationShare.eShareType.T_TEXT -> sharedTextLiveData.value = share.SharedText()
                eOperationShare.eShareType.T_FORWARD -> forwardItemsLiveData.value = share.ForwardItems()
                eOperationShare.eShareType.T_IMAGE -> imageUrisLiveData.value = share.AcceptedImages()
                // File shares reuse the image URI list, so ObserveImageUris observers receive both
                // image and file payloads; any other type sets no payload.
                eOperationShare.eShareType.T_FILE -> imageUrisLiveData.value = share.AcceptedImages()
                else -> {}
            }
        }
        isSendAvailableLiveData.value =  eCore.Get().AuthControl().IsAuthorized()
    }

    @MainThread
    public fun ApplyParams(params: String?){
        // Trims surrounding whitespace before handing params to the operation. A null string is
        // passed on as null, and nothing happens if the lookup finds no operation.
        eCore.Get().ShareControl().Operation(operationId)?.ParamsApply(params?.trim())
    }

    @MainThread
    public fun SecureToggle(){
         eCore.Get().ShareControl().Operation(operationId)?.let { share ->
             share.SecureToggle()
             // Reads the flag back from the operation after toggling instead of inverting a cached
             // value, so the UI cannot drift from the operation's state.
             secureLiveData.value = share.IsSecure()
        }
    }

    @MainThread
    public fun SelfDestructPeriodApply(_selfDestructPeriod: eSelfDestructPeriod){
        eCore.Get().ShareControl().Operation(operationId)?.let { share ->
            share.SelfDestructPeriodApply(_selfDestructPeriod)
            selfDestructPeriodLiveData.value = share.SelfDestructPeriod()
        }
    }

    @MainThread
    override fun OnEventAuthorizationUpdate(_event: eEventAuthorizationUpdate) {
        super.OnEventAuthorizationUpdate(_event)
        // Takes the flag from the event rather than querying AuthControl again.
        isSendAvailableLiveData.value = _event.isAuthorized
    }

    companion object
}
