/*
 * Runs a runtime permission request for one ePermission as a state machine. It starts with a grant
 * check, may show a rationale dialog, issues the system request, may offer a settings dialog, and
 * ends in COMPLETE or FAIL. State() records each new state and runs its entry handler at once;
 * handlers call State() again, so one call can pass through several states. Steps that need UI
 * read a weakly held activity and return early with the state unchanged when none is present, and
 * ActivityAppear later re-runs the waiting step. Dialog answers and the system result come back
 * through OnExplanationResult, OnUserSettingsRequestResult and OnSystemRequestComplete, each of
 * which picks the next state.
 */
package com.im.stealthtalk.api.controls.permissions_control

import android.annotation.TargetApi
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPermissionExplanation
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPermissionSettingsRequest
import java.lang.ref.WeakReference

@TargetApi(23)
class eOperationPermissionCheck(_owner: eOperationOwner, var permission: ePermission) : eOperation(_owner) {

    /**
     * States named WAIT_ACTIVITY_FOR_... run their step on entry through State() and can be re-run
     * from ActivityAppear, while the ..._RESULT states do nothing on entry and wait for a result
     * callback.
     */
    enum class eState {
        OPEN,

        CHECK_SELF,
        CHECK_FOR_INITIAL_EXPLANATION,
        WAIT_ACTIVITY_FOR_EXPLANATION,
        WAIT_INITIAL_EXPLANATION_RESULT,

        WAIT_ACTIVITY_FOR_EXPLAINED_SYSTEM_REQUEST,
        WAIT_EXPLAINED_SYSTEM_REQUEST_RESULT,

        WAIT_EXPLANATION_RESULT,

        WAIT_SYSTEM_REQUEST_RESULT,
        WAIT_ACTIVITY_FOR_SYSTEM_REQUEST,

        WAIT_ACTIVITY_FOR_USER_SETTINGS_REQUEST,
        WAIT_ACTIVITY_AFTER_SETTINGS,
        CHECK_SELF_AFTER_SETTINGS,

        COMPLETE,
        FAIL
    }

    /**
     * Tracks whether the explanation was shown, so that it is not shown again.
     */
    private var explanationWasShown = false

    /**
     * Start moves it from OPEN to CHECK_SELF; before that, State() treats OPEN as a no-op.
     */
    private var state : eState = eState.OPEN
    /**
     * Held weakly and replaced on each ActivityAppear; ActivityDisappear sets it to null, and
     * steps needing UI then stall until the next ActivityAppear.
     */
    private var activity : WeakReference<eActivity<*>>? = null

    companion object {
        private const val TAG = "eOperationPermissionCheck"
    }


    override fun Start(): Boolean {
        if (super.Start()) {
            State(eState.CHECK_SELF)
            return true
        } else {
            return false
        }
    }

    /**
     * Stores the new activity and resumes whatever step was waiting for one. After a return from
     * settings it moves to CHECK_SELF_AFTER_SETTINGS, and while a system result is pending it
     * re-evaluates the denial. Any other state is re-entered, so a step that returned early for
     * lack of an activity, such as CHECK_FOR_INITIAL_EXPLANATION, runs again.
     */
    fun ActivityAppear(_activity: eActivity<*>) {
        eLog.DEBUG(TAG, "[ActivityAppear] state/$state")
        activity?.clear()
        activity = WeakReference(_activity)
        when (state) {
            eState.WAIT_ACTIVITY_FOR_EXPLANATION -> {
                State(eState.WAIT_ACTIVITY_FOR_EXPLANATION)
            }
            eState.WAIT_ACTIVITY_FOR_USER_SETTINGS_REQUEST -> {
                State(eState.WAIT_ACTIVITY_FOR_USER_SETTINGS_REQUEST)
            }
            eState.WAIT_ACTIVITY_AFTER_SETTINGS -> {
                State(eState.CHECK_SELF_AFTER_SETTINGS)
            }
            eState.WAIT_ACTIVITY_FOR_SYSTEM_REQUEST -> {
                State(eState.WAIT_ACTIVITY_FOR_SYSTEM_REQUEST)
            }
            eState.WAIT_SYSTEM_REQUEST_RESULT -> {
                OnStateSystemRequestResult()
            }
            else -> {
                State(state)
            }
        }
    }

    /**
     * Only the reference is dropped; the state is kept so that the next ActivityAppear can pick up
     * from it.
     */
    fun ActivityDisappear() {
        eLog.DEBUG(TAG, "[ActivityDisappear]")
        activity?.clear()
        activity = null
    }

    fun OnExplanationResult(isAllowed: Boolean) {
        eLog.DEBUG(TAG, "[OnExplanationResult] _isAllowed/$isAllowed")
        // Accepting the explanation leads to a plain system request, so its result is later judged
        // in WAIT_SYSTEM_REQUEST_RESULT.
        if (isAllowed) {
            State(eState.WAIT_ACTIVITY_FOR_SYSTEM_REQUEST)
        } else {
            State(eState.FAIL)
        }
    }

    fun OnSystemRequestComplete() {
        eLog.DEBUG(TAG, "[OnSystemRequestComplete]")
        // Reads the current grant state rather than any result arrays, so the check ends in
        // COMPLETE from any state once every manifest permission is granted.
        val isAllPermissionsGranted = permission.ManifestPermissions().all {
            ContextCompat.checkSelfPermission(eApplication.Instance(), it) == PackageManager.PERMISSION_GRANTED
        }

        if (isAllPermissionsGranted) {
            State(eState.COMPLETE)
        } else {
            eLog.DEBUG(TAG,"[OnSystemRequestComplete] state/$state")
            // On denial, a plain request is re-evaluated for a rationale or settings, an explained
            // request fails, and the call is ignored in all other states.
            when (state) {
                eState.WAIT_SYSTEM_REQUEST_RESULT -> {
                    OnStateSystemRequestResult()
                }
                eState.WAIT_EXPLAINED_SYSTEM_REQUEST_RESULT -> {
                    State(eState.FAIL)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Picks the step after a denial. Example with two manifest permissions: if both report a
     * rationale and no explanation was shown yet, the explanation dialog is shown. If either
     * reports none, as after a deny with do not ask again, the settings dialog is offered. Once an
     * explanation has been shown, both branches end in FAIL.
     */
    private fun OnStateSystemRequestResult() {
        eLog.DEBUG(TAG, "[OnStateSystemRequestResult]")

        // With no activity the rationale cannot be queried, so the state stays
        // WAIT_SYSTEM_REQUEST_RESULT and ActivityAppear retries this step.
        val activity = activity?.get() ?: return
        val isAllPermissionsExplanatory = permission.ManifestPermissions().all {
            val shouldShow = activity.shouldShowRequestPermissionRationale(it)
            eLog.DEBUG(TAG,"[OnStateSystemRequestResult] $it is rationale /${shouldShow}")
            shouldShow
        }

        if (isAllPermissionsExplanatory) {
            if (!explanationWasShown) {
                State(eState.WAIT_ACTIVITY_FOR_EXPLANATION)
            } else {
                State(eState.FAIL)
            }
        } else {
            eLog.DEBUG(TAG,"[OnStateSystemRequestResult] explanationWasShown/$explanationWasShown")
            // user denied with do not ask flag or in other always denied case
            if(explanationWasShown) State(eState.FAIL)
            else State(eState.WAIT_ACTIVITY_FOR_USER_SETTINGS_REQUEST)
        }

    }

    /**
     * Accepting leads to a wait for the activity to come back, which ActivityAppear turns into the
     * post-settings grant check.
     */
    fun OnUserSettingsRequestResult(isAllowed: Boolean) {
        eLog.DEBUG(TAG, "[OnStateCheckSelf]")
        if (isAllowed) {
            State(eState.WAIT_ACTIVITY_AFTER_SETTINGS)
        } else {
            State(eState.FAIL)
        }
    }

    /**
     * Stores the new state before its handler runs, because the handler may call State() again
     * before this call returns; OPEN and the result-waiting states have no handler.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State] $state => $_state")
        state = _state
        when (state) {
            eState.CHECK_SELF -> {
                OnStateCheckSelf()
            }
            eState.CHECK_FOR_INITIAL_EXPLANATION -> {
                OnStateCheckForInitialExplanation()
            }
            eState.WAIT_ACTIVITY_FOR_EXPLANATION -> {
                OnStateUserExplanation()
            }
            eState.WAIT_ACTIVITY_FOR_EXPLAINED_SYSTEM_REQUEST -> {
                OnStateExplainedSystemRequest()
            }
            eState.WAIT_ACTIVITY_FOR_SYSTEM_REQUEST -> {
                OnStateSystemRequest()
            }
            eState.WAIT_ACTIVITY_FOR_USER_SETTINGS_REQUEST -> {
                OnStateUserRequestSettings()
            }
            eState.CHECK_SELF_AFTER_SETTINGS -> {
                OnStateCheckSelfAfterSettings()
            }
            eState.COMPLETE -> {
                OnComplete()
            }
            eState.FAIL -> {
                OnFail()
            }
            else -> {
            }
        }
    }

    /**
    * Moves to [eState.COMPLETE] if all permissions are granted, otherwise to
    * [eState.CHECK_FOR_INITIAL_EXPLANATION].
    */
    private fun OnStateCheckSelf() {
        eLog.DEBUG(TAG, "[OnStateCheckSelf]")
        val isAllPermissionsGranted = permission.ManifestPermissions().all {
            ContextCompat.checkSelfPermission(eApplication.Instance(), it) == PackageManager.PERMISSION_GRANTED
        }

        if (isAllPermissionsGranted) {
            State(eState.COMPLETE)
        } else {
            State(eState.CHECK_FOR_INITIAL_EXPLANATION)
        }
    }

    /**
     * Moves to [eState.WAIT_ACTIVITY_FOR_EXPLANATION] if all permissions should show a rationale,
     * otherwise to [eState.WAIT_ACTIVITY_FOR_SYSTEM_REQUEST].
     */
    private fun OnStateCheckForInitialExplanation() {
        eLog.DEBUG(TAG, "[OnStateCheckForInitialExplanation]")
        // With no activity the state stays CHECK_FOR_INITIAL_EXPLANATION, so ActivityAppear can
        // re-run this check.
        val activity = activity?.get() ?: return

        // The result is true only when every manifest permission asks for a rationale; a single
        // false sends the flow straight to the system request.
        val isAllPermissionsExplanatory = permission.ManifestPermissions().all {
            val shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(it)
            eLog.DEBUG(TAG, "[OnStateCheckForInitialExplanation] $it/$shouldShowRequestPermissionRationale")
            shouldShowRequestPermissionRationale
        }

        if (isAllPermissionsExplanatory) {
            State(eState.WAIT_ACTIVITY_FOR_EXPLANATION)
        } else {
            State(eState.WAIT_ACTIVITY_FOR_SYSTEM_REQUEST)
        }
    }

    private fun OnStateUserExplanation() {
        eLog.DEBUG(TAG, "[OnStateUserExplanation]")
        ExplanationShow(eState.WAIT_INITIAL_EXPLANATION_RESULT)
    }

    private fun OnStateExplainedSystemRequest() {
        eLog.DEBUG(TAG, "[OnStateExplainedSystemRequest]")
        RequestShow(eState.WAIT_EXPLAINED_SYSTEM_REQUEST_RESULT)
    }

    private fun OnStateSystemRequest() {
        eLog.DEBUG(TAG, "[OnStateSystemRequest]")
        RequestShow(eState.WAIT_SYSTEM_REQUEST_RESULT)
    }

    private fun OnStateUserRequestSettings() {
        eLog.DEBUG(TAG, "[OnStateUserRequestSettings]")
        val activity = activity?.get() ?: return

        // The ordinal is passed under the same key the explanation dialog uses. The state stays
        // WAIT_ACTIVITY_FOR_USER_SETTINGS_REQUEST, so a later ActivityAppear shows the dialog
        // again until OnUserSettingsRequestResult moves on.
        val args = bundleOf(
            "eAlertDialogPermissionExplanation.key_permission" to permission.ordinal
        )

        val dlgRequestSettings = eAlertDialogPermissionSettingsRequest()
        dlgRequestSettings.arguments = args
        dlgRequestSettings.show(activity.supportFragmentManager, null)
    }

    /**
     * Unlike CHECK_SELF, a missing grant here ends in FAIL instead of asking again.
     */
    private fun OnStateCheckSelfAfterSettings() {
        val isAllPermissionsGranted = permission.ManifestPermissions().all {
            ContextCompat.checkSelfPermission(eApplication.Instance(), it) == PackageManager.PERMISSION_GRANTED
        }

        if (isAllPermissionsGranted) {
            State(eState.COMPLETE)
        } else {
            State(eState.FAIL)
        }
    }

    private fun ExplanationShow(_stateOnSuccess: eState) {
        eLog.DEBUG(TAG, "[ExplanationShow] _stateOnSuccess/$_stateOnSuccess")
        val activity = activity?.get() ?: return

        val args = bundleOf(
            "eAlertDialogPermissionExplanation.key_permission" to permission.ordinal
        )

        val dlgExplanation = eAlertDialogPermissionExplanation()
        dlgExplanation.arguments = args
        dlgExplanation.show(activity.supportFragmentManager, null)
        // Set before moving on, so that OnStateSystemRequestResult fails rather than explaining a
        // second time.
        explanationWasShown = true
        State(_stateOnSuccess)
    }

    private fun RequestShow(_stateOnSuccess: eState) {
        eLog.DEBUG(TAG, "[RequestShow] _stateOnSuccess/$_stateOnSuccess")
        val activity = activity?.get() ?: return
        // The request code is the permission ordinal, which ePermissionManager uses to route the
        // result back to this operation.
        ActivityCompat.requestPermissions(activity, permission.ManifestPermissions(), permission.ordinal)
        // The state changes as soon as the request is issued; the grant outcome arrives later
        // through OnSystemRequestComplete.
        State(_stateOnSuccess)
    }
}
