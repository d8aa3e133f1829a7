/*
 * Connects the active in-person verification to a fragment's UI. Init fetches the verification
 * from the core control, binds its partner's address book record and replays the current state.
 * After that, OnEvent keeps only events for that verification and writes them into four live data
 * streams. Established sub-states are sorted into prompts the fragment must answer (permissions,
 * Bluetooth, location), animation phases or failure, and the raw sub-state is always published
 * too. Init must succeed before the permission and Bluetooth callbacks are used, because those
 * callbacks read the lateinit verification.
 */
package com.im.stealthtalk.ui.view_models.verification.verification_in_person

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationInPersonEstablishedSubState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.in_person.eVerificationInPerson
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationInPersonEstablishSubStateUpdate
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.view_models.eViewModelABRecord
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.ui.view_models.verification.verification_in_person.enums.eVerificationInPersonUserActionRequest

class eViewModelFragmentVerificationInPerson : eViewModelABRecord() {

    /**
     * Coarse animation phases. Several established sub-states map onto one value; for example,
     * CLIENT_STARTING and CLIENT_SCANNING both give SCANNING.
     */
    enum class eStateAnimator {
        SCANNING,
        CONNECTING,
        EXCHANGING,
        FAIL
    }

    /**
     * Set only by a successful Init. IsCurrentVerification checks isInitialized, so events that
     * arrive earlier are dropped, but the public callbacks below would throw if called first.
     */
    private lateinit var verification: eVerificationInPerson

    private val stateLiveData: eMutableLiveData<eVerificationState> = eMutableLiveData<eVerificationState>()
    private val establishStateLiveData: eMutableLiveData<eVerificationInPersonEstablishedSubState> = eMutableLiveData<eVerificationInPersonEstablishedSubState>()

    /**
     * Carries prompts (permission description, location permission, Bluetooth enable, location
     * enable) that the fragment answers through the callbacks below.
     */
    private val userActionRequestLiveData: eMutableLiveData<eVerificationInPersonUserActionRequest> = eMutableLiveData<eVerificationInPersonUserActionRequest>()

    private val animationStateLiveData: eMutableLiveData<eStateAnimator> = eMutableLiveData<eStateAnimator>()

    private val TAG = "eViewModelFragmentVerificationInPerson"

    /**
     * Returns false and leaves all live data untouched when there is no active verification or it
     * is not IN_PERSON. On success it pushes the current state at once, so observers don't wait
     * for the next event; the sub-state is replayed only in ESTABLISHED.
     */
    fun Init(): Boolean {
        eLog.DEBUG(this.TAG, "[Init]")

        if (!eCore.Get().VerificationControl().HasActiveVerification() || eCore.Get().VerificationControl()
                .Verification().Type() != eVerificationType.IN_PERSON
        ) {
            eLog.DEBUG(this.TAG, "[Init] false")
            return false
        }

        this.verification = eCore.Get().VerificationControl().Verification() as eVerificationInPerson


        // The partner is asserted non-null, and its Uid selects the record the base view model
        // tracks.
        val abRecord: eABRecord = verification.Partner()!!
        SetABRecord(abRecord.Uid())


        VerificationStateUpdate(this.verification.State())
        if(this.verification.IsState(eVerificationState.ESTABLISHED)){
            OnEstablishSubStateUpdate(this.verification.EstablishSubState())
        }

        return true
    }


    /**
     * Passes the fragment's permission dialog result to the verification; needs a prior successful
     * Init.
     */
    fun LocationPermissionGrantResult(_granted: Boolean) {
        this.verification.LocationPermissionGrantResult(_granted)
    }

    /**
     * Tells the verification that the user declined the Bluetooth enable request.
     */
    fun BluetoothRequestFailed() {
        this.verification.BluetoothEnableRequestDeclined()
    }

    /**
     * ID 902 is cast as a verification state update and 903 as an in-person established sub-state
     * update. Any other id goes to the base class, so its own event handling still runs.
     */
    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            902 -> {
                OnEventVerificationStateUpdate(_event.Cast<eEventVerificationStateUpdate>())
            }
            903 -> {
                OnEventVerificationEstablishSubStateUpdate(_event.Cast<eEventVerificationInPersonEstablishSubStateUpdate>())
            }
            else -> {
                super.OnEvent(_event)
            }
        }
    }

    private fun OnEventVerificationStateUpdate(_stateUpdate: eEventVerificationStateUpdate) {
        // Updates for another verification, or any update that arrives before Init, are ignored.
        if (!IsCurrentVerification(_stateUpdate.id)){
            return
        }

        VerificationStateUpdate(_stateUpdate.state)
    }

    private fun OnEventVerificationEstablishSubStateUpdate(_stateUpdate: eEventVerificationInPersonEstablishSubStateUpdate) {
        if (!IsCurrentVerification(_stateUpdate.id)){
            return
        }

        OnEstablishSubStateUpdate(_stateUpdate.state)
    }

    private fun VerificationStateUpdate(_state: eVerificationState) {
        eLog.DEBUG(this.TAG, "[VerificationStateUpdate] _state/${_state}")

        this.stateLiveData.setValue(_state)
    }

    /**
     * Prompt sub-states emit a user action request, progress sub-states emit an animation phase,
     * and each listed FAIL_* sub-state emits FAIL. Unlisted sub-states change neither stream. For
     * example, CLIENT_CONNECTING and SERVER_STARTING both give CONNECTING.
     */
    private fun OnEstablishSubStateUpdate(_state: eVerificationInPersonEstablishedSubState){
        eLog.DEBUG(this.TAG, "[OnEstablishSubStateUpdate] _state/${_state}")

        when(_state){
            eVerificationInPersonEstablishedSubState.PERMISSION_DESCRIPTION_SHOW -> {
                OnEventEstablishStatePermissionDescriptionShow()
            }
            eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_PERMISSION_REQUEST -> {
                OnEventEstablishStateLocationPermissionRequest()
            }

            eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_REQUEST -> {
                OnEventEstablishStateBluetoothEnableRequest()
            }
            eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_ENABLE_REQUEST -> {
                OnEventEstablishStateLocationEnableRequest()
            }
            eVerificationInPersonEstablishedSubState.CLIENT_STARTING,
            eVerificationInPersonEstablishedSubState.CLIENT_SCANNING -> {
                this.animationStateLiveData.setValue(eStateAnimator.SCANNING)
            }
            eVerificationInPersonEstablishedSubState.CLIENT_CONNECTING,
            eVerificationInPersonEstablishedSubState.SERVER_STARTING -> {
                this.animationStateLiveData.setValue(eStateAnimator.CONNECTING)
            }
            eVerificationInPersonEstablishedSubState.EXCHANGING -> {
                this.animationStateLiveData.setValue(eStateAnimator.EXCHANGING)
            }

            eVerificationInPersonEstablishedSubState.FAIL_INIT,
            eVerificationInPersonEstablishedSubState.FAIL_INIT_WITH_HARDWARE,
            eVerificationInPersonEstablishedSubState.FAIL_PREPARE_CHECK_LOCATION_PERMISSION,
            eVerificationInPersonEstablishedSubState.FAIL_PREPARE_LOCATION_ENABLE,

            eVerificationInPersonEstablishedSubState.FAIL_BT_ADAPTER_REQUEST,
            eVerificationInPersonEstablishedSubState.FAIL_BT_OFF,
            eVerificationInPersonEstablishedSubState.FAIL_BT_PROCESSING_START,
            eVerificationInPersonEstablishedSubState.FAIL_BT_DEVICE_NOT_FOUND,
            eVerificationInPersonEstablishedSubState.FAIL_BT_TRANSMITTING,

            eVerificationInPersonEstablishedSubState.FAIL_SWD_DISCONNECT,
            eVerificationInPersonEstablishedSubState.FAIL_AUTHORIZATION_DROPPED,
            eVerificationInPersonEstablishedSubState.FAIL_CLOSED_BY_PARTNER,
            eVerificationInPersonEstablishedSubState.FAIL_REJECTED_BY_PARTNER,
            -> {
                this.animationStateLiveData.setValue(eStateAnimator.FAIL)
            }

            else -> {

            }
        }

        // Published for every sub-state, matched or not, after the derived streams have been set.
        this.establishStateLiveData.setValue(_state)
    }


    private fun OnEventEstablishStatePermissionDescriptionShow() {
        this.userActionRequestLiveData.setValue(eVerificationInPersonUserActionRequest.SHOW_PERMISSION_DESCRIPTION)
    }

    private fun OnEventEstablishStateLocationPermissionRequest() {
        this.userActionRequestLiveData.setValue(eVerificationInPersonUserActionRequest.REQUEST_LOCATION_PERMISSION)
    }

    private fun OnEventEstablishStateBluetoothEnableRequest() {
        this.userActionRequestLiveData.setValue(eVerificationInPersonUserActionRequest.REQUEST_BLUETOOTH_ENABLE)
    }

    private fun OnEventEstablishStateLocationEnableRequest() {
        this.userActionRequestLiveData.setValue(eVerificationInPersonUserActionRequest.REQUEST_LOCATION_ENABLE)
    }


    /**
     * True only when Init has assigned the verification and its Id equals the event's id.
     */
    private fun IsCurrentVerification(_verificationId: Int): Boolean {
        if (!this::verification.isInitialized) {
            return false
        }

        if (this.verification.Id() == _verificationId) {
            return true
        }

        return false
    }


    /**
     * These accessors return the mutable live data objects themselves, so the fragment observes
     * and could write the same instances.
     */
    fun VerificationStateLiveData(): eMutableLiveData<eVerificationState> {
        return this.stateLiveData
    }

    fun EstablishStateLiveData(): eMutableLiveData<eVerificationInPersonEstablishedSubState> {
        return this.establishStateLiveData
    }

    fun UserActionRequestLiveData(): eMutableLiveData<eVerificationInPersonUserActionRequest> {
        return this.userActionRequestLiveData
    }

    fun AnimationStateLiveData(): eMutableLiveData<eStateAnimator> {
        return this.animationStateLiveData
    }
}
