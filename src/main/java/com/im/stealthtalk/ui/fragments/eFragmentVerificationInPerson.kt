/*
 * Drives the in-person verification screen. It binds its views, subscribes to five LiveData
 * streams of its view model and turns each value into a UI change or a system request. User action
 * requests lead to a permission check, a location settings check or a Bluetooth enable prompt, and
 * their outcomes go back to the view model through its result methods. Animation and verification
 * states drive the animator, whose listener callbacks set the comment text. A failure reason is
 * stored from establish sub-state updates and shown only when the animator reaches its error
 * state.
 */
package com.im.stealthtalk.ui.fragments

import android.app.Activity.RESULT_CANCELED
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationInPersonEstablishedSubState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.verification.aVerificationInPersonPermission
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewBig
import com.im.stealthtalk.ui.custom_elements.eVerificationInPersonAnimator
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.view_models.verification.verification_in_person.eViewModelFragmentVerificationInPerson
import com.im.stealthtalk.ui.view_models.verification.verification_in_person.eViewModelFragmentVerificationInPerson.eStateAnimator
import com.im.stealthtalk.ui.view_models.verification.verification_in_person.enums.eVerificationInPersonUserActionRequest

/**
 * Every handler below reaches the view model through GetViewModel rather than holding a reference
 * of its own.
 */
class eFragmentVerificationInPerson : eFragment<Any?, eViewModelFragmentVerificationInPerson>(
    null,
    eViewModelFragmentVerificationInPerson::class.java
) {
    private val TAG: String = "eFragmentVerificationInPerson"

    /**
     * These are bound in onCreateView, and reading any of these lateinit views before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var nameView: TextView
    private lateinit var infoView: TextView
    private lateinit var stateView: TextView
    private lateinit var avatar: eContactViewBig
    private lateinit var commentView: TextView
    private lateinit var animator: eVerificationInPersonAnimator

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * constructed, before it starts, as the Activity Result API requires. Only RESULT_CANCELED is
     * reported to the view model, and any other result code is only logged.
     */
    private val startActivityBTEnable =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            eLog.DEBUG(TAG, "[startActivityBTEnable] ")
            if (result.resultCode == RESULT_CANCELED) {
                GetViewModel().BluetoothRequestFailed()
            }
        }

    /**
     * Every location settings check started by UserActionRequestLocationEnable shares this
     * listener. A successful task is only logged, while an ApiException is sorted by status code.
     * Codes other than the two listed are ignored.
     */
    private val completeListener: OnCompleteListener<LocationSettingsResponse> = object : OnCompleteListener<LocationSettingsResponse> {
        override fun onComplete(task: Task<LocationSettingsResponse>) {
            try {
                // getResult with an exception class rethrows a failure of that type, so the catch
                // below can read its status code.
                val response: LocationSettingsResponse? = task.getResult(ApiException::class.java)
                if (response != null) {
                    eLog.DEBUG(TAG, "[UserActionRequestLocationEnable] responce not null")
                }
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        eLog.DEBUG(TAG, "[UserActionRequestLocationEnable] RESOLUTION_REQUIRED")
                        try {
                            // The ClassCastException catch guards this cast, so a non-resolvable
                            // exception carrying this status is only logged.
                            val resolvableApiException: ResolvableApiException =
                                exception as ResolvableApiException
                            // Shows the system dialog asking the user to turn on location. If the
                            // fragment is detached, activity is null and the listener returns
                            // without prompting. The outcome is delivered to the host activity
                            // with request code 12334, not to startActivityBTEnable.
                            resolvableApiException.startResolutionForResult(
                                activity ?: return,
                                12334
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            eLog.ERROR(TAG, "[UserActionRequestLocationEnable] " + e.localizedMessage)
                        } catch (e: ClassCastException) {
                            eLog.ERROR(TAG, "[UserActionRequestLocationEnable] " + e.localizedMessage)
                        }
                    }

                    // The app can't resolve this case, so it is only logged and the view model is
                    // not told.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        eLog.DEBUG(TAG, "[UserActionRequestLocationEnable] SETTINGS_CHANGE_UNAVAILABLE")
                    }
                }
            }
        }
    }

    /**
     * Holds the localization token of the latest failure sub-state. OnEstablishStateUpdate sets it
     * and only the animator's error callback reads it. No code in this class clears it, so a later
     * error shows the last token recorded.
     */
    private var failReasonLczToken: String? = null

    /**
     * Only inflates the layout and binds views; observers are attached in onViewCreated, where
     * viewLifecycleOwner is available.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_verification_in_person, container, false)
        nameView = root.findViewById(R.id.fragment_in_person_verification_name);
        infoView = root.findViewById(R.id.fragment_in_person_info);

        stateView = root.findViewById(R.id.fragment_in_person_verification_state);
        avatar = root.findViewById(R.id.fragment_in_person_verification_avatar);
        commentView = root.findViewById(R.id.fragment_in_person_verification_comment)
        animator = root.findViewById(R.id.fragment_in_person_verification_animator)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers
        GetViewModel().ABRecordLiveData().observe(viewLifecycleOwner, Observer { record: eABRecord? ->
            OnPartnerUpdate(record)
        })

        // Every observer is tied to viewLifecycleOwner, so delivery stops when the view is
        // destroyed and the latest value is delivered again when a new view observes.
        GetViewModel().UserActionRequestLiveData().observe(viewLifecycleOwner, Observer { request: eVerificationInPersonUserActionRequest ->
            this.OnUserActionRequest(request)
        })

        GetViewModel().AnimationStateLiveData().observe(viewLifecycleOwner, Observer { state: eStateAnimator ->
            this.OnAnimationStateUpdate(state)
        })

        GetViewModel().EstablishStateLiveData().observe(viewLifecycleOwner, Observer { state: eVerificationInPersonEstablishedSubState ->
            this.OnEstablishStateUpdate(state)
        })

        GetViewModel().VerificationStateLiveData().observe(viewLifecycleOwner, Observer { state: eVerificationState ->
            this.OnVerificationStateUpdate(state)
        })

        // Init runs after all observers are registered, so values it posts reach the handlers
        // above.
        GetViewModel().Init()

        // The listener is attached only after Init. Animator callbacks fired before this line
        // would not update the comment.
        animator.SetAnimatorStateListener(animationListener)
    }

    /**
     * Dispatches each request to one system interaction. Request values not listed fall into the
     * empty else branch and are dropped.
     */
    private fun OnUserActionRequest(request: eVerificationInPersonUserActionRequest) {
        when (request) {
            eVerificationInPersonUserActionRequest.SHOW_PERMISSION_DESCRIPTION -> {
                this.UserActionShowPermissionDescriptions()
            }
            eVerificationInPersonUserActionRequest.REQUEST_LOCATION_PERMISSION -> {
                this.UserActionRequestLocationPermission()
            }
            eVerificationInPersonUserActionRequest.REQUEST_LOCATION_ENABLE -> {
                this.UserActionRequestLocationEnable()
            }
            eVerificationInPersonUserActionRequest.REQUEST_BLUETOOTH_ENABLE -> {
                this.UserActionRequestBluetoothEnable()
            }
            else -> {}
        }
    }

    /**
     * Opens the explanation activity. Nothing is reported back to the view model from here.
     */
    private fun UserActionShowPermissionDescriptions() {
        startActivity(Intent(getActivity(), aVerificationInPersonPermission::class.java))
    }

    /**
     * Asks the app's permission manager for location access and passes only the granted flag to
     * the view model, which decides the next step.
     */
    private fun UserActionRequestLocationPermission() {
        eLog.DEBUG(TAG, "[OnStateCheckLocationPermission]")

        val listener: ePermissionCheckListener = object : ePermissionCheckListener {
            // Callback method to receive permission check result for the given permission
            override fun OnPermissionCheckResult(permissions: ePermission, granted: Boolean) {
                GetViewModel().LocationPermissionGrantResult(granted)
            }
        }

        eCore.Get().PermissionManager().Check(ePermission.LOCATION, listener);
    }

    /**
     * The location request, with balanced power, a 10000 ms interval and a 5000 ms fastest
     * interval, is built only so the settings client can check whether the device location
     * settings satisfy it. The result is handled asynchronously by completeListener.
     */
    private fun UserActionRequestLocationEnable() {
        eLog.DEBUG(TAG, "[UserActionRequestLocationEnable]")
        val googleApiClient: GoogleApiClient = GoogleApiClient.Builder(requireActivity())
            .addApi(LocationServices.API)
            .build()
        // The client is connected before the check and disconnected by the second completion
        // listener, which runs whether the check succeeds or fails.
        googleApiClient.connect()

        val locationRequest = LocationRequest.create()
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            .setAlwaysShow(true)

        var result: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(requireContext())
            .checkLocationSettings(builder.build())
        result.addOnCompleteListener(this.completeListener)
        result.addOnCompleteListener { googleApiClient.disconnect() }
    }

    /**
     * Checks the Bluetooth permission first. A denial is reported as a failed Bluetooth request,
     * the same outcome as cancelling the enable prompt.
     */
    private fun UserActionRequestBluetoothEnable() {
        val listener: ePermissionCheckListener = object : ePermissionCheckListener {
            // Callback method to receive permission check result for the given permission
            override fun OnPermissionCheckResult(permissions: ePermission, granted: Boolean) {
                if (!granted) {
                    GetViewModel().BluetoothRequestFailed()
                    return
                }
                // start the intent, the result is handled by startActivityBTEnable
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityBTEnable.launch(enableBtIntent)
            }
        }

        // check for required permissions
        eCore.Get().PermissionManager().Check(ePermission.BLUETOOTH, listener)
    }

    /**
     * Maps each animator state to one animator call. The animator then reports its own state
     * through animationListener, which sets the comment text. Other states are ignored.
     */
    private fun OnAnimationStateUpdate(animatorState: eStateAnimator) {
        when (animatorState) {
            eStateAnimator.SCANNING -> {
                animator.Scan()
            }
            eStateAnimator.CONNECTING -> {
                animator.Connecting()
            }
            eStateAnimator.EXCHANGING -> {
                animator.Exchanging()
            }
            eStateAnimator.FAIL -> {
                animator.Error()
            }
            else -> {}
        }
    }

    /**
     * Only records the failure reason, and the text appears when the animator later enters its
     * error state. Because the match uses ordinal, adding or reordering entries of
     * eVerificationInPersonEstablishedSubState changes which token each sub-state gets. Ordinals
     * not listed keep the previous token.
     */
    private fun OnEstablishStateUpdate(state: eVerificationInPersonEstablishedSubState) {
        eLog.DEBUG(TAG, "[OnEstablishStateUpdate] _state/" + state)
        // failure sub-states are mapped to localization tokens by their position in the enum
        when (state.ordinal) {
            // Ordinals 6, 15, 16 and 18 share the hardware initialization token, and 19 and 20
            // share the Bluetooth rejected token.
            6 -> failReasonLczToken = "verification_in_person_state_fail_init_with_hardware"
            15 -> failReasonLczToken = "verification_in_person_state_fail_init_with_hardware"
            16 -> failReasonLczToken = "verification_in_person_state_fail_init_with_hardware"
            17 -> failReasonLczToken = "verification_in_person_state_fail_location_permission"
            18 -> failReasonLczToken = "verification_in_person_state_fail_init_with_hardware"
            19 -> failReasonLczToken = "verification_in_person_state_fail_bt_rejected"
            20 -> failReasonLczToken = "verification_in_person_state_fail_bt_rejected"
            21 -> failReasonLczToken = "verification_in_person_state_fail_bt_processing_start"
            22 -> failReasonLczToken = "verification_in_person_partner_not_found"
            23 -> failReasonLczToken = "verification_in_person_state_fail_bt_transmitting"
            26 -> failReasonLczToken = "verification_in_person_state_fail_closed_by_partner"
            27 -> failReasonLczToken = "verification_in_person_rejected"
            28 -> failReasonLczToken = "verification_in_person_fail_bt_device_paired"
        }
    }

    /**
     * Only COMPLETE leads to the success animation. CLOSED, DECLINED_BY_PARTNER and
     * FAIL_CONNECTION all end in the animator error state, which then shows failReasonLczToken if
     * one was recorded.
     */
    private fun OnVerificationStateUpdate(state: eVerificationState) {
        when (state) {
            eVerificationState.COMPLETE -> {
                animator.Success()
            }
            eVerificationState.CLOSED -> {
                animator.Error()
            }
            eVerificationState.DECLINED_BY_PARTNER -> {
                animator.Error()
            }
            eVerificationState.FAIL_CONNECTION -> {
                animator.Error()
            }
            else -> {}
        }
    }

    /**
     * Rereads the fixed comment token whenever localization changes. This replaces any state text
     * set through CommentUpdate until the next animator callback.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        commentView.text = eLocalizationControl.Get("verification_in_person_comment")
    }

    /**
     * A null record leaves the views unchanged. The info text is set here rather than at
     * inflation, so it appears only once a partner record arrives.
     */
    private fun OnPartnerUpdate(record: eABRecord?) {
        if (record != null) {
            nameView.text = record.FullName()
            stateView.text = eUtilsContact.StateToString(record.VerificationType(), record.IsAuthorized())
            avatar.Update(record)

            infoView.text = eLocalizationControl.Get("verification_in_person_info")
        }
    }

    /**
     * Looks up the token at call time, so the text follows the current language.
     */
    private fun CommentUpdate(lczToken: String) {
        eLog.DEBUG(TAG, "[CommentUpdate]")
        commentView.text = eLocalizationControl.Get(lczToken)
    }

    /**
     * Although declared after onViewCreated, this property is initialized when the fragment is
     * constructed, so it already exists when onViewCreated passes it to the animator.
     */
    private val animationListener: eVerificationInPersonAnimator.AnimationListener = object : eVerificationInPersonAnimator.AnimationListener {
        override fun OnScanState() {
            eLog.DEBUG(TAG, "[AnList][OnScanState]")
            CommentUpdate("verification_in_person_state_search_devices")
        }

        override fun OnScanStopState() {
            CommentUpdate("verification_in_person_state_fail_device_not_found")
        }

        override fun OnConnectingState() {
            eLog.DEBUG(TAG, "[AnList][OnConnectingState]")
            CommentUpdate("verification_in_person_state_connecting")
        }

        override fun OnExchangingState() {
            eLog.DEBUG(TAG, "[AnList][OnExchangingState]")
            CommentUpdate("verification_in_person_state_exchanging_keys")
        }

        override fun OnSuccessState() {
            eLog.DEBUG(TAG, "[AnList][OnSuccessState]")
            CommentUpdate("verification_in_person_state_success")

            // Rereads the record currently held by the view model, so the name, state text and
            // avatar are redrawn after success.
            OnPartnerUpdate(GetViewModel().ABRecordLiveData().value!!)
        }

        // If no failure token has been recorded, the previous comment stays on screen.
        override fun OnErrorState() {
            eLog.DEBUG(TAG, "[AnList][OnErrorState] failReason/" + failReasonLczToken)
            if (failReasonLczToken != null) CommentUpdate(failReasonLczToken!!)
        }

        // Clears the comment, including the fixed text set by OnLocalizationUpdated.
        override fun OnStateCleared() {
            eLog.DEBUG(TAG, "[AnList][OnStateCleared]")
            commentView.setText(null)
        }
    }
}
