/*
 * Presents an account-creation operation as observable UI states for a screen. Init reads the
 * current account's create operation, keeps it, sets whether creation can be cancelled, and
 * publishes the first mapped state. Later, events with ID 12000 map the operation's state onto the
 * screen's own enum again. Without a held operation, the mapping leaves the state LiveData as it
 * is. Clearing the view model stops that operation.
 */
package com.im.stealthtalk.ui.view_models.account_create

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreate
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelAccountCreate() : eViewModel(){

    //Enums
    enum class eState() {
        S_PRE_ONBOARDING,
        S_ONBOARDING,
        S_PHONE_NUMBER,
        S_OBTAIN_VPN,
        S_REGISTRATION,
        S_BACKUP_RESTORE,
        S_COMPLETE
    }

    companion object {
    }

    //Variables
    private val stateLiveData = eMutableLiveData<eState>()
    private val createCancellableLiveData = eMutableLiveData<Boolean>(false)
    /**
     * Null until Init finds a create operation, and stays null if the current account has none.
     */
    private var operation: eOperationAccountCreate? = null

    //Public methods
    fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>){
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveCreateCancellable(_owner: LifecycleOwner, _observer: Observer<Boolean>){
        createCancellableLiveData.observe(_owner, _observer)
    }

    override fun onCleared() {
        // Stops the held operation, if there is one, when the screen's view model is destroyed.
        operation?.StopByUser()
        super.onCleared()
    }

    /**
     * Returns true only when an operation was found; the cancellable flag is set either way.
     */
    fun Init(): Boolean{

        // Creation can be cancelled only when more than two accounts exist
        createCancellableLiveData.value = eCore.Get().AccountsCtrl().Accounts().count() > 2

        // The receiver may be null when there is no current account or no create operation, hence
        // the check below.
        with(eCore.Get().AccountsCtrl().AccountCurrent()?.OperationCreate()){

            if (this != null) {
                operation = this

                OperationStateUpdate()
            }
        }

        //Return
        return operation != null
    }

    fun SwitchToDefaultAccount(){
        eCore.Get().AccountsCtrl().SwitchToDefaultAccount()
    }

    override fun OnEvent(_event: eEvent) {

        // Any other event ID goes to the base handler.
        when(_event.ID()){

            12000->{
                OperationStateUpdate()
            }

            else -> super.OnEvent(_event)
        }
    }

    private fun OperationStateUpdate() {
        eLog.DEBUG("eViewModelAccountCreate", "[OperationStateUpdate] state/${operation?.state}")

        // Map the operation state to the UI state; other states leave it unchanged
        when(operation?.state){

            // Pre-onboarding is shown only when ad company links are present
            eOperationAccountCreate.eState.S_CREATE_UI->{

                // Comparing to true treats a null link list like an empty one, so either leads to
                // S_ONBOARDING.
                if (operation?.adCompanyLinks?.isNotEmpty() == true) {
                    stateLiveData.value = eState.S_PRE_ONBOARDING
                }
                else {
                    stateLiveData.value = eState.S_ONBOARDING
                }
            }

            eOperationAccountCreate.eState.S_REGISTRATION_START->{
                stateLiveData.value = eState.S_REGISTRATION
            }

            eOperationAccountCreate.eState.S_BACKUP_RESTORE_START ->{
                stateLiveData.value = eState.S_BACKUP_RESTORE
            }

            eOperationAccountCreate.eState.S_SUB_ACTION_FAILED -> {
                // Go back to phone number entry
                stateLiveData.value = eState.S_PHONE_NUMBER
            }

            eOperationAccountCreate.eState.S_COMPLETE->{
                stateLiveData.value = eState.S_COMPLETE
            }
            else -> {}
        }
    }
}
