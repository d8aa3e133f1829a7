/*
 * Runs a passcode check screen. The subclass's OperationCapture supplies the check operation, and
 * Init publishes that operation's authorization type. PasscodeCheck rejects short input locally
 * and forwards the rest to the operation. Its state-update events come back through OnEvent and
 * are turned into UI states. The UI sees three LiveData streams: state, authorization type and
 * next-try time. Init has to run first, because it is the normal place where the operation is
 * captured.
 */
package com.im.stealthtalk.ui.view_models.auth.generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.events.auth.eEventAuthorizationCheckStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelAuthorizationCheckGeneric : eViewModel() {

    // MEMBERS ========================================================================================================

    protected var operation : eOperationAuthorizationCheck? = null
        set(value) { field = value }

    /**
     * Written only by PasscodeCheck's local validation and by the operation-event handler.
     */
    private val stateLiveData = eMutableLiveData<eState>()
    private val authorizationTypeLiveData = eMutableLiveData<eAuthType>()
    /**
     * Set only when the operation reports a brute-force failure, from the operation's
     * NextTryAvailableDT.
     */
    private val nextTryAvailableDTLiveData = eMutableLiveData<Long>()

    /**
     * FAIL_UI_PASSCODE_SHORT comes from local validation. The other values are mapped from the
     * operation's own states.
     */
    enum class eState {
        WAIT_RESULT,
        FAIL_UI_PASSCODE_SHORT,
        FAIL_ATTEMPT,
        FAIL_BRUTE_FORCE,
    }

    // LIFECYCLE ======================================================================================================

    abstract protected fun OperationCapture() : Unit

    // OBSERVE ========================================================================================================

    fun ObserveState(_owner : LifecycleOwner, _observer : Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveAuthorizationType(_owner : LifecycleOwner, _observer : Observer<eAuthType>) {
        authorizationTypeLiveData.observe(_owner, _observer)
    }

    fun ObserveNextTryAvailableDT(_owner : LifecycleOwner, _observer : Observer<Long>) {
        nextTryAvailableDTLiveData.observe(_owner, _observer)
    }

    // UI =============================================================================================================

    fun Init() : Boolean {

        // If no operation is captured, the type stream receives null.
        OperationCapture()

        authorizationTypeLiveData.value = operation?.authorizationType

        // False means no operation was captured, so later PasscodeCheck calls emit nothing.
        return operation != null
    }

    fun PasscodeCheck(
        _passcode : String?,
    ) {

        // Null and "" are rejected for every authorization type.
        if (_passcode.isNullOrEmpty()) {
            stateLiveData.value = eState.FAIL_UI_PASSCODE_SHORT
            return
        }

        // The length rule applies only when an operation with a known type exists and that type is
        // not a PIN. For example, "1234" is rejected under a non-PIN type but forwarded under a
        // PIN type, and also forwarded when the operation is null.
        val needsLength = operation != null && operation?.authorizationType != null && !operation?.authorizationType!!.IsPin()

        if (needsLength && _passcode.length < 6) {
            stateLiveData.value = eState.FAIL_UI_PASSCODE_SHORT
            return
        }

        // With no operation the passcode is dropped and no state is emitted.
        operation?.PasscodeCheck(_passcode)
    }

    // HANDLERS =======================================================================================================

    override fun OnEvent(_event: eEvent) {

        // Events with ID 852 are decoded as authorization-check state updates. Every other event
        // goes to the base class.
        when (_event.ID()) {
            852 -> OnEventAuthorizationCheckStateUpdate(_event.Cast<eEventAuthorizationCheckStateUpdate>())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventAuthorizationCheckStateUpdate(_event: eEventAuthorizationCheckStateUpdate) {
        // Operation states not listed here leave the last UI state unchanged.
        when (_event.state) {
            eOperationAuthorizationCheck.eState.WAIT_SERVER_RESULT -> stateLiveData.value = eState.WAIT_RESULT
            eOperationAuthorizationCheck.eState.FAIL_ATTEMPT -> stateLiveData.value = eState.FAIL_ATTEMPT
            eOperationAuthorizationCheck.eState.FAIL_BRUTE_FORCE -> {
                // Recaptures the operation if it is missing, so the next-try time can still be
                // read. If it stays null, observers receive null.
                if (operation == null)
                {
                    OperationCapture()
                }
                // The time is published before the state, so it is already current when the
                // FAIL_BRUTE_FORCE state reaches observers.
                nextTryAvailableDTLiveData.value = operation?.NextTryAvailableDT()
                stateLiveData.value = eState.FAIL_BRUTE_FORCE
            }
            else -> {}
        }
    }

    // COMPANION OBJECT ===============================================================================================

    companion object
}
