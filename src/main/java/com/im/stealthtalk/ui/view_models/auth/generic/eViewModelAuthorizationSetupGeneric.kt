/*
 * Runs the first step of passcode setup. Init captures the setup operation and publishes its
 * authorization type, falling back to DIGIT_6. The user may change that type with
 * AuthorizationTypeUpdate. PasscodeSetup validates the passcode against the published type and
 * forwards it to the operation. Unlike the check and confirm screens, Init always succeeds, and
 * each action retries the capture while the operation is still null.
 */
package com.im.stealthtalk.ui.view_models.auth.generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelAuthorizationSetupGeneric : eViewModel() {

    // MEMBERS ========================================================================================================

    protected var operation : eOperationAuthorizationSetup? = null
        set(value) { field = value }

    /**
     * Carries only local validation failures, since this class handles no operation events.
     */
    private val stateLiveData = eMutableLiveData<eState>()
    private val authorizationTypeLiveData = eMutableLiveData<eAuthType>()

    enum class eState {
        FAIL_UI_PASSCODE_EMPTY,
        FAIL_UI_PASSCODE_TOO_SHORT,
    }

    // OBSERVE ========================================================================================================

    fun ObserveState(_owner : LifecycleOwner, _observer : Observer<eState>) {
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveAuthorizationType(_owner : LifecycleOwner, _observer : Observer<eAuthType>) {
        authorizationTypeLiveData.observe(_owner, _observer)
    }

    // LIFECYCLE ======================================================================================================

    abstract protected fun OperationCapture() : Unit

    // UI =============================================================================================================

    fun Init() : Boolean {

        OperationCapture()

        eLog.DEBUG(TAG, "[Init] currentType/${operation?.AuthorizationType()}")

        // DIGIT_6 is used when there is no operation or its type is null, so the UI always has a
        // type.
        authorizationTypeLiveData.value = operation?.AuthorizationType() ?: eAuthType.DIGIT_6

        // Returns true even without an operation, because later calls retry the capture.
        return true
    }

    fun PasscodeSetup(_passcode : String?) {

        eLog.DEBUG(TAG, "[PasscodeSetup]")

        // Only null counts as empty. An empty string goes on to the length rule.
        if (_passcode == null) {
            stateLiveData.value = eState.FAIL_UI_PASSCODE_EMPTY
            return
        }

        // Uses the published type, which AuthorizationTypeUpdate keeps in step with the user's
        // choice. For example, after switching to CUSTOM_ALPHANUMERIC_CODE, "abc12" is rejected.
        if (_passcode.length < 6 &&
            ((authorizationTypeLiveData.value == eAuthType.CUSTOM_ALPHANUMERIC_CODE) || (authorizationTypeLiveData.value == eAuthType.CUSTOM_NUMERIC_CODE))) {
            stateLiveData.value = eState.FAIL_UI_PASSCODE_TOO_SHORT
            return
        }

        // Retries the capture so that a late-available operation still receives the passcode.
        if (operation == null)
        {
            OperationCapture()
        }

        operation?.PasscodeSetup(_passcode)
    }

    fun AuthorizationTypeUpdate(_authorizationType: eAuthType)
    {
        if (operation == null)
        {
            OperationCapture()
        }

        // With no operation this does nothing, yet the published type below still changes. The UI
        // and the length rule therefore follow the new type.
        operation?.AuthorizationTypeUpdate(_authorizationType)

        authorizationTypeLiveData.value = _authorizationType
    }

    // COMPANION OBJECT ===============================================================================================

    companion object {
        private const val TAG : String = "eViewModelAuthorizationSetupGeneric"
    }
}
