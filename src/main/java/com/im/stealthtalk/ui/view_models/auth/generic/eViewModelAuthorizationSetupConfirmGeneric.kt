/*
 * Runs the confirm step of passcode setup. Init first takes a setup operation from the subclass.
 * If the subclass provides none, it falls back to the setup operation nested inside the auth
 * control's current forgot operation. Whichever source it uses, it publishes that operation's
 * authorization type. PasscodeSetup validates the re-entered passcode against that published type
 * and forwards it to PasscodeSetupConfirm. Setup-operation events are turned into failure states.
 * Init must succeed before PasscodeSetup can reach any operation.
 */
package com.im.stealthtalk.ui.view_models.auth.generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationSetupStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelAuthorizationSetupConfirmGeneric : eViewModel() {

    // MEMBERS ========================================================================================================

    protected var operation : eOperationAuthorizationSetup? = null
        set(value) { field = value }

    /**
     * Carries only failure states; a successful setup emits nothing on this stream.
     */
    private val stateLiveData = eMutableLiveData<eState>()
    private val authorizationTypeLiveData = eMutableLiveData<eAuthType>()

    enum class eState {
        FAIL_UI_PASSCODE_EMPTY,
        FAIL_UI_PASSCODE_TOO_SHORT,
        FAIL_UI_PASSCODE_MISMATCH,
        FAIL_SETUP,
    }

    // LIFECYCLE ======================================================================================================

    abstract protected fun OperationCapture() : Unit

    // UI =============================================================================================================

    fun Init() : Boolean {

        OperationCapture()

        // A directly captured operation wins, and it publishes the
        // authorization type.
        operation?.let { it ->

            authorizationTypeLiveData.value = it.AuthorizationType()

            return true
        }

        // This fallback runs only when the subclass captured nothing. It requires an initialized
        // core, a current auth operation, and that operation being a forgot operation that holds
        // its own nested operation.
        if (eCore.IsInitialized()) {

            if (eCore.Get().AuthControl().HasOperation()) {

                eCore.Get().AuthControl().Operation().let {

                    if (it is eOperationAuthorizationForgot) { //TODO is cast eOperationAuthorizationSetup available?

                        if (it.HasOperation()) {

                            // Assumes the nested operation is an eOperationAuthorizationSetup; the
                            // cast throws otherwise. Storing it lets later PasscodeSetup calls
                            // reach it.
                            operation = it.Operation() as eOperationAuthorizationSetup
                            operation?.let { op -> authorizationTypeLiveData.value = op.AuthorizationType() }

                            return true
                        }
                    }
                }
            }
        }

        // Reached when neither source yields an operation. The authorization type stays
        // unpublished.
        return false
    }

    // OBSERVE ========================================================================================================

    fun ObserveState(_owner : LifecycleOwner, _observer : Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveAuthorizationType(_owner : LifecycleOwner, _observer : Observer<eAuthType>) {
        authorizationTypeLiveData.observe(_owner, _observer)
    }

    // UI =============================================================================================================

    fun PasscodeSetup(_passcode : String?) {

        eLog.DEBUG(TAG, "[PasscodeSetup]")

        // Only null counts as empty here. An empty string goes on to the length rule.
        if (_passcode == null) {
            stateLiveData.value = eState.FAIL_UI_PASSCODE_EMPTY
            return
        }

        // The minimum of 6 applies only to the two custom code types, read from the published
        // type. For example, "12345" fails under CUSTOM_NUMERIC_CODE but is forwarded under any
        // other type. It is also forwarded when no type was published.
        if (_passcode.length < 6 &&
            ((authorizationTypeLiveData.value == eAuthType.CUSTOM_ALPHANUMERIC_CODE) || (authorizationTypeLiveData.value == eAuthType.CUSTOM_NUMERIC_CODE))) {
            stateLiveData.value = eState.FAIL_UI_PASSCODE_TOO_SHORT
            return
        }

        // A mismatch with the first entry is not checked here. It comes back later as a
        // FAIL_PASSCODE_MISMATCH event.
        operation?.PasscodeSetupConfirm(_passcode)
    }

    // HANDLERS =======================================================================================================

    override fun OnEvent(_event: eEvent) {

        // Events with ID 852 are decoded as setup state updates. Every other event goes to the
        // base class.
        when (_event.ID()) {
            851 -> OnEventAuthorizationSetupStateUpdate(_event.Cast<eEventAuthorizationSetupStateUpdate>())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventAuthorizationSetupStateUpdate(_event: eEventAuthorizationSetupStateUpdate) {
        // Other setup states emit nothing, so the UI keeps its last failure state.
        when (_event.state) {
            eOperationAuthorizationSetup.eState.FAIL_SETUP -> {
                stateLiveData.value = eState.FAIL_SETUP
            }
            eOperationAuthorizationSetup.eState.FAIL_PASSCODE_MISMATCH -> {
                stateLiveData.value = eState.FAIL_UI_PASSCODE_MISMATCH
            }
            else -> {}
        }
    }

    // COMPANION OBJECT ===============================================================================================

    companion object {
        private const val TAG : String = "eViewModelAuthorizationSetupConfirmGeneric"
    }
}
