/*
 * Feeds the splash screen with lobby and context states and with a signal to start account
 * creation. Init copies the current states from the core, but only once the core is initialized.
 * After that, events drive updates: context and account-create events are dispatched by numeric id
 * in OnEvent, while lobby updates arrive through the inherited OnEventLobbyStateUpdate hook.
 */
package com.im.stealthtalk.ui.view_models.splash

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreate
import com.im.stealthtalk.api.controls.lobby_control.enums.eContextState
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent

class eViewModelSplash : eViewModel() {
    companion object {
        private val TAG = eViewModelSplash::class.java.simpleName
    }

    //region UI Safe Events
    private val missingPermissionsUiEvent = eUiSafeEvent<Void>()
    private val contextStateLiveData = eMutableLiveData<eContextState>()
    private val lobbyStateLiveData = eMutableLiveData<eLobbyState>()
    /**
     * Starts false and is only ever set to true here; nothing in this class resets it once account
     * creation begins.
     */
    private val accountCreateLiveData = eMutableLiveData<Boolean>(false)
    //endregion

    fun ObserveAccountCreateStart(_owner: LifecycleOwner, _observer: Observer<Boolean>){
        accountCreateLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun Init(){
        // When the core is not yet initialized, Init leaves every field unset and skips the
        // account-create check.
        if(eCore.IsInitialized()) {
            contextStateLiveData.value = eCore.Get().LobbyControl().ContextState()
            lobbyStateLiveData.value = eCore.Get().LobbyControl().LobbyState()
            userModeLiveData.value = eCore.Get().AccountsCtrl().AccountCurrent()?.userMode
            CheckForAccountCreateStart()
        }
    }

    @MainThread
    override fun OnEvent(_event: eEvent){
        // 200: context state update, 12000: account create operation state update
        when(_event.ID()){
            200 -> OnContextStateUpdate()
            12000 -> OnEventOperationAccountCreateStateUpdate()
            else -> super.OnEvent(_event)
        }
    }

    @MainThread
    private fun OnEventOperationAccountCreateStateUpdate(){
        CheckForAccountCreateStart()
    }

    @MainThread
    private fun CheckForAccountCreateStart(){
        // Fires only when the current account has a create operation in the S_CREATE_UI state. A
        // missing account, a missing operation or any other state leaves the flag unchanged.
        eCore.Get().AccountsCtrl().AccountCurrent()?.OperationCreate()?.let { operationCreate ->
            if (operationCreate.state == eOperationAccountCreate.eState.S_CREATE_UI) {
                accountCreateLiveData.value = true
            }
        }
    }

    @MainThread
    private fun OnContextStateUpdate(){
        contextStateLiveData.value = eCore.Get().LobbyControl().ContextState()
    }

    @MainThread
    override fun OnEventLobbyStateUpdate() {
        eLog.DEBUG(TAG, "[OnEventLobbyStateUpdate][]")
        super.OnEventLobbyStateUpdate()
        val lobbyState = eCore.Get().LobbyControl().LobbyState()
        eLog.DEBUG(TAG, "[OnEventLobbyStateUpdate][] state/$lobbyState")
        lobbyStateLiveData.value = lobbyState
        // A protocol version check failure also raises the inherited update-required flag; other
        // lobby states only update lobbyStateLiveData.
        if(lobbyState == eLobbyState.CLIENT_PROTOCOL_VERSION_CHECK_FAILED) {
            clientVersionUpdateRequiredLiveData.value = true
        }
    }

    fun GetMissingPermissionsUiEvent(): eUiSafeEvent<Void> {
        return missingPermissionsUiEvent
    }
    
    /**
     * Returned as read-only LiveData so callers can observe the state but not set it.
     */
    fun GetContextStateLiveData(): LiveData<eContextState>{
        return contextStateLiveData
    }
    
    fun GetLobbyStateLiveData(): LiveData<eLobbyState> {
        return lobbyStateLiveData
    }
}
