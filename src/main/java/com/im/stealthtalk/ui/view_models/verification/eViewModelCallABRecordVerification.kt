/*
 * Drives outgoing verification, either by call or in person, for the record returned by Record().
 * Each start action toggles: if the record already has that verification type, the verification is
 * dropped; otherwise a new outgoing verification is started. When the user is not authorized, the
 * request is parked in a wait flag and authorization is requested, and OnEventAuthorizationUpdate
 * then resumes it. Cancelling, a failed authorization or a dropped wait clears the flags. Billing
 * refusals reach the UI through actionRestrictedLiveData.
 */
package com.im.stealthtalk.ui.view_models.verification

import android.bluetooth.BluetoothAdapter

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationStartResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.ui.view_models.eViewModelCallABRecord
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelCallABRecordVerification : eViewModelCallABRecord() {
    /**
     * Set to true whenever a start returns BILLING_HAS_NO_RIGHTS; this class never sets it back to
     * false.
     */
    private val actionRestrictedLiveData = eMutableLiveData<Boolean?>(false)

    /**
     * Pending-start flags: set when a start is deferred for authorization and consumed by
     * OnEventAuthorizationUpdate.
     */
    private var waitAuthForCall = false

    private var waitAuthForPerson = false

    @MainThread
    fun ObserveActionRestricted(_owner: LifecycleOwner, _observer: Observer<Boolean?>) {
        actionRestrictedLiveData.observe(_owner, _observer)
    }

    @MainThread
    fun VerifyCallStart() {
        val ab = Record() ?: return
        if(ab.VerificationType() == eVerificationType.BY_CALL){
            eCore.Get().VerificationControl().VerificationDrop(ab.UidTRI(), eVerificationType.BY_CALL)
        } else {
            if (eCore.Get().AuthControl().IsAuthorized()) {
                val startResult =
                    eCore.Get().VerificationControl().VerificationOutStart(ab.UidTRI(), eVerificationType.BY_CALL)
                if (startResult == eVerificationStartResult.BILLING_HAS_NO_RIGHTS) {
                    actionRestrictedLiveData.value = true
                }
            } else {
                waitAuthForCall = true
                AuthRequest()
            }
        }
    }

    @MainThread
    fun VerifyInPersonStart() {
        val ab = Record() ?: return
        if(ab.VerificationType() == eVerificationType.IN_PERSON){
            eCore.Get().VerificationControl().VerificationDrop(ab.UidTRI(), eVerificationType.IN_PERSON)
        } else {
            // These checks run in order before authorization: the contact must be online, then the
            // device must have a Bluetooth adapter. Either failure shows an alarm and returns
            // without setting a wait flag.
            if (!ab.IsOnline()) {
                eCore.ShowAlarmTag("verification_require_online_user")
                return
            }

            if (BluetoothAdapter.getDefaultAdapter() == null) {
                eCore.ShowAlarm(eLocalizationControl.Get("verification_in_person_bluetooth_not_found"))
                return
            }

            if (eCore.Get().AuthControl().IsAuthorized()) {
                val startResult =
                    eCore.Get().VerificationControl().VerificationOutStart(ab.UidTRI(), eVerificationType.IN_PERSON)
                if (startResult == eVerificationStartResult.BILLING_HAS_NO_RIGHTS) {
                    actionRestrictedLiveData.value = true
                }
            } else {
                waitAuthForPerson = true
                AuthRequest()
            }
        }
    }

    fun VerificationStartCancel(){
        // Closes the verification and also discards any start still waiting for authorization.
        eCore.Get().VerificationControl().VerificationClose()
        waitAuthForCall = false
        waitAuthForPerson = false
    }

    @MainThread
    override fun OnEventAuthorizationUpdate(_authUpdate: eEventAuthorizationUpdate) {
        super.OnEventAuthorizationUpdate(_authUpdate)
        // Returns before touching the flags when there is no record, so pending starts survive
        // until a later update.
        val ab = Record() ?: return
        if (!eCore.Get().AuthControl().IsAuthorized()) {
            waitAuthForCall = false
            waitAuthForPerson = false
            return
        }

        // In-person takes precedence: if both flags are set, only the in-person verification
        // starts and waitAuthForCall stays set for a later authorization update.
        if (waitAuthForPerson ) {
            waitAuthForPerson = false
            val result = eCore.Get().VerificationControl()
                .VerificationOutStart(ab.UidTRI(), eVerificationType.IN_PERSON)
            if (result == eVerificationStartResult.BILLING_HAS_NO_RIGHTS) {
                actionRestrictedLiveData.value = true
            }
        }
        else if (waitAuthForCall) {
            waitAuthForCall = false
            val result = eCore.Get().VerificationControl()
                .VerificationOutStart(ab.UidTRI(), eVerificationType.BY_CALL)
            if (result == eVerificationStartResult.BILLING_HAS_NO_RIGHTS) {
                actionRestrictedLiveData.value = true
            }
        }
    }

    @MainThread
    override fun OnAuthorizationWaitDropped() {
        super.OnAuthorizationWaitDropped()
        eLog.DEBUG(eViewModelCallABRecordVerification::class.java.simpleName, "[OnAuthorizationWaitDropped]")

        // The authorization wait was abandoned, so neither deferred start should run.
        waitAuthForCall = false
        waitAuthForPerson = false
    }

    companion object
}
