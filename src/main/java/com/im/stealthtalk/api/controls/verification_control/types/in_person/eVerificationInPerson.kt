/*
 * Runs an in-person contact verification over Bluetooth LE on top of the eVerification lifecycle.
 * The base hooks (init, accept, establish, close, done) manage the media service and the
 * activities, and Establish starts a sub-state machine. EstablishSubState stores each new
 * sub-state, publishes it through eEventRouter and calls that state's handler. The handlers check
 * the hardware, the location permission, whether the adapter is on and the location providers,
 * then build an eBTLEWrap as server or client. Outside callbacks (permission and enable results,
 * adapter broadcasts, PermissionViewed) and the wrapper's own updates feed results back into the
 * same machine.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import com.im.stealthtalk.api.controls.address_book_control.enums.eDeviceOS
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationInPersonEstablishedSubState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationStartResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.eBTLEWrap
import com.im.stealthtalk.api.controls.verification_control.types.in_person.broadcast_receivers.eBluetoothStateBroadcastReceiver
import com.im.stealthtalk.api.controls.verification_control.types.in_person.enum_.eBTLEVerificationState
import com.im.stealthtalk.api.controls.verification_control.types.in_person.interfaces.eVerificationInPersonStateListener
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.verification.eEventVerificationInPersonEstablishSubStateUpdate
import com.im.stealthtalk.ui.activities.verification.aVerificationInPerson
import com.im.stealthtalk.ui.activities.verification.aVerificationIncoming
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.util.UUID

//-//-//-//-//-//-//-//-//-//-//-//-//-//-//-//-
internal class eVerificationInPerson:
    eVerification( eVerificationType.IN_PERSON ), eVerificationInPersonStateListener
{
    // Tag passed to every eLog call in this class.
    private val TAG = "eVerificationInPerson"

    // Filled in by the PREPARING_START handler; if it or the location manager is null, the machine
    // goes to FAIL_INIT.
    private var bluetoothManager: BluetoothManager? = null
    // Built only in PREPARING_COMPLETE, after both offload checks pass, so it stays null on every
    // earlier failure; Done and Completed release it with Done().
    private var bluetoothLEWrap: eBTLEWrap? = null
    // Set when the adapter is found off in PREPARING_BT_ADAPTER, so Close and Done turn it off
    // again. Close and Done clear the flag before calling disable(), so a later call does not
    // disable it a second time.
    private var isBTEnabledByApp = false

    // Assigned in PREPARING_START only when a default adapter exists; every later handler that
    // reads it runs after that point.
    private lateinit var bluetoothAdapter:      BluetoothAdapter
    // Must be set, by OutgoingStartResult or BluetoothServiceUUID, before PREPARING_COMPLETE
    // passes it to eBTLEWrap.
    private lateinit var bluetoothServiceUUID:  UUID

    // Queried in PREPARING_COMPLETE on the client path to see whether the network or GPS location
    // provider is on.
    private var locationManager:                LocationManager?                                = null
    // Current sub-state, returned by the EstablishSubState() getter. It starts at INIT, so the
    // first PREPARING_START differs from it and runs its handler.
    private var establishSubState:              eVerificationInPersonEstablishedSubState         = eVerificationInPersonEstablishedSubState.INIT
    // Request step to enter once the user has seen PERMISSION_DESCRIPTION_SHOW. While it is still
    // INIT, the Bluetooth and location-enable paths show the description first; once it holds a
    // value, those paths go straight to their request step. So in a run that first shows the
    // description for the location permission, a later Bluetooth request skips the description.
    private var storedEstablishStateToResume:   eVerificationInPersonEstablishedSubState         = eVerificationInPersonEstablishedSubState.INIT

    // Created and registered in PREPARING_BT_ADAPTER; Done checks isInitialized because the
    // verification can end before that step runs.
    private lateinit var bluetoothStateListener: eBluetoothStateBroadcastReceiver

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun InitAsIncoming(
        _id:                       Int,
        _outgoingDeviceOS:         Int,
    ):                             Boolean
    {
        // The incoming side starts the media service only after the base class accepts the init.
        if( super.InitAsIncoming( _id, _outgoingDeviceOS ))
        {
            MediaServiceStart()
            return true
        }
        return false
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun InitAsOutgoing(
        _id:                        Int,
    ):                              Boolean
    {
        // Outgoing init needs both a successful base init and the BLE system feature; if either
        // fails, the state becomes INIT_FAILED.
        if( super.InitAsOutgoing( _id ) &&
            eApplication.Instance().packageManager.hasSystemFeature(
                "android.hardware.bluetooth_le" ))
        {
            // Each outgoing start sends a fresh random UUID string together with the local adapter
            // name.
            SendJNIOutgoingStart( _id,
                UUID.randomUUID().toString(),
                BluetoothAdapter.getDefaultAdapter().name )
            return true
        }
        else State( eVerificationState.INIT_FAILED )
        // Reached only after INIT_FAILED has been set.
        return false
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun Done()
    {
        // Runs base cleanup first, then stops the BLE wrapper, unregisters the adapter broadcast
        // listener and turns off an adapter that this class turned on.
        super.Done()
        bluetoothLEWrap?.Done()
        if( ::bluetoothStateListener.isInitialized )
            bluetoothStateListener.UnRegister()
        if( isBTEnabledByApp )
        {
            isBTEnabledByApp = false
            bluetoothAdapter.disable()
        }
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun OutgoingStartResult(
        _id:                        Int,
        _bluetoothServiceUUID:      UUID?,
        _result:                    eVerificationStartResult,
    )
    {
        eLog.DEBUG( TAG, "[InitAsOutgoingComplete] _id/${_id}, _bluetoothServiceUUID/${_bluetoothServiceUUID}" )
        super.OutgoingStartResult( _id,
            _bluetoothServiceUUID, _result )
        // The UUID is stored only when one is given. bluetoothServiceUUID is lateinit and is read when
        // PREPARING_COMPLETE builds the BLE wrapper.
        if( _bluetoothServiceUUID != null )
            bluetoothServiceUUID = _bluetoothServiceUUID
        // On success the outgoing side opens the in-person activity here; the incoming side opens
        // it in Establish.
        if( _result == eVerificationStartResult.SUCCESS )
            aVerificationInPerson.Start( eApplication.Instance())
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun Accept()
    {
        super.Accept()
        // The incoming activity is opened only when AuthControl reports that the user is not
        // authorized.
        if( !eCore.Get().AuthControl().IsAuthorized())
            aVerificationIncoming.Start( eApplication.Instance() )
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun Reject()
    {
        super.Reject()
        // The media service started in InitAsIncoming is stopped; the safe call does nothing when
        // no service instance exists.
        eMediaService.Instance()?.Stop()
    }

    //-//-//-//-//-//-//-//-//-//-//-//-//
    override fun Close(
        _result:                 eVerificationResult )
    {
        super.Close( _result )
        // Stops the media service and, like Done, turns the adapter off only if this class turned
        // it on.
        eMediaService.Instance()?.Stop()
        if( isBTEnabledByApp )
        {
            isBTEnabledByApp = false
            bluetoothAdapter.disable()
        }
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun Establish(
        _signalingKey:          String?,
        _mediaKey:              String? )
    {
        // Stops the media service, then starts the sub-state machine. A single call can chain
        // several steps, for example PREPARING_START → PREPARING_LOCATION_PERMISSION_CHECK →
        // PREPARING_BT_ADAPTER → PREPARING_COMPLETE → SERVER_STARTING or CLIENT_STARTING when
        // everything is already granted and enabled.
        super.Establish( _signalingKey, _mediaKey )
        eMediaService.Instance()?.Stop()
        EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_START )
        if( IsIncoming())
            aVerificationInPerson.Start( eApplication.Instance())
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    override fun Completed(
        _success:               Boolean )
    {
        super.Completed( _success )
        // Logs what the BLE wrapper received before the listener is unregistered and the wrapper
        // is released.
        eLog.DEBUG( TAG, "[Completed] with data/${bluetoothLEWrap?.VerificationInfoReceived()}" )
        bluetoothStateListener.UnRegister()
        bluetoothLEWrap?.Done()
    }

    // Result of the location permission request; a grant moves on to the adapter step and a
    // refusal closes the verification through its handler.
    fun LocationPermissionGrantResult( _granted:    Boolean )
    {
        EstablishSubState( if( _granted )
                eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER
            else
                eVerificationInPersonEstablishedSubState.FAIL_PREPARE_CHECK_LOCATION_PERMISSION )
    }

    // Result of the location-enable request. Enabling re-enters PREPARING_COMPLETE, which differs
    // from the current request state, so the handler runs again: it builds a new wrapper and
    // checks the providers once more.
    fun LocationEnableResult( _enabled:     Boolean )
    {
        EstablishSubState( if( _enabled )
                eVerificationInPersonEstablishedSubState.PREPARING_COMPLETE
            else
                eVerificationInPersonEstablishedSubState.FAIL_PREPARE_LOCATION_ENABLE )
    }

    // The user turned down the Bluetooth enable request; FAIL_BT_OFF closes the verification.
    fun BluetoothEnableRequestDeclined()
    {
        EstablishSubState( eVerificationInPersonEstablishedSubState.FAIL_BT_OFF )
    }

    // Adapter state broadcasts from eBluetoothStateBroadcastReceiver. STATE_OFF fails at any
    // sub-state, STATE_ON moves on only while waiting on the enable request, and any other value
    // is ignored.
    fun OnBluetoothAdapterStateUpdate(
        _bluetoothAdapterState: Int )
    {
        eLog.DEBUG( TAG, "[OnBluetoothAdapterStateUpdate] _bluetoothAdapterState/${_bluetoothAdapterState}" )
        when( _bluetoothAdapterState )
        {
            BluetoothAdapter.STATE_OFF ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.FAIL_BT_OFF )
            BluetoothAdapter.STATE_ON ->
                if( establishSubState == eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_REQUEST )
                    EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_COMPLETE )
        }
    }

    // Called after the description screen; after 300 ms on the UI thread it enters the stored
    // request step, for example PREPARING_BT_ADAPTER_REQUEST.
    fun PermissionViewed()
    {
        eUtilsUiThread.PostDelayed( { EstablishSubState( storedEstablishStateToResume ) }, 300 )
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    private fun EstablishSubState(
        _establishSubState:             eVerificationInPersonEstablishedSubState )
    {
        // Setting the same sub-state twice does nothing, so no duplicate event is sent and no
        // handler runs again.
        if( establishSubState != _establishSubState )
        {
            eLog.DEBUG( TAG, "[EstablishSubState] ${establishSubState} => ${_establishSubState}" )
            establishSubState = _establishSubState
            // The event goes out before the handler runs, so listeners see every step, including
            // the ones a handler replaces at once.
            eEventRouter.Send(
                eEventVerificationInPersonEstablishSubStateUpdate(
                    Id(),
                    establishSubState ))

            // Handlers call EstablishSubState again, so transitions nest on the same call stack;
            // sub-states without a case are only published as events.
            when( establishSubState )
            {
                eVerificationInPersonEstablishedSubState.PREPARING_START ->
                    OnSubStatePreparingStart()

                eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_PERMISSION_CHECK ->
                    OnSubStateLocationPermissionCheck()

                eVerificationInPersonEstablishedSubState.FAIL_PREPARE_CHECK_LOCATION_PERMISSION ->
                    OnSubStateLocationPermissionDeclined()

                eVerificationInPersonEstablishedSubState.FAIL_PREPARE_LOCATION_ENABLE ->
                    OnSubStateLocationEnableDeclined()

                eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER ->
                    OnSubStateBluetoothAdapterPrepare()

                eVerificationInPersonEstablishedSubState.FAIL_BT_OFF ->
                    OnSubStateBluetoothAdapterRequestDeclined()

                eVerificationInPersonEstablishedSubState.PREPARING_COMPLETE ->
                    OnSubStatePreparingComplete()

                eVerificationInPersonEstablishedSubState.FAIL_BT_DEVICE_BONDED ->
                    OnSubStatePartnerDeviceBonded()

                // Each of these failures, including unsupported hardware, closes the verification
                // with VR_CLOSED_BY_USER.
                eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_HARDWARE_NOT_SUPPORT,
                eVerificationInPersonEstablishedSubState.FAIL_INIT,
                eVerificationInPersonEstablishedSubState.FAIL_INIT_WITH_HARDWARE,
                eVerificationInPersonEstablishedSubState.FAIL_BT_ADAPTER_REQUEST,
                eVerificationInPersonEstablishedSubState.FAIL_BT_PROCESSING_START,
                eVerificationInPersonEstablishedSubState.FAIL_BT_DEVICE_NOT_FOUND,
                eVerificationInPersonEstablishedSubState.FAIL_BT_TRANSMITTING,
                eVerificationInPersonEstablishedSubState.FAIL_SWD_DISCONNECT,
                eVerificationInPersonEstablishedSubState.FAIL_AUTHORIZATION_DROPPED,
                eVerificationInPersonEstablishedSubState.FAIL_CLOSED_BY_PARTNER,
                eVerificationInPersonEstablishedSubState.FAIL_REJECTED_BY_PARTNER ->
                    Close( eVerificationResult.VR_CLOSED_BY_USER )
                else -> {}
            }
        }
    }

    //-//-//-//-//-//-//-//-//-//-//-//
    private fun OnSubStatePreparingStart()
    {
        eLog.DEBUG( TAG, "[OnSubStatePreparingStart]" )
        locationManager = eUtilsAppServices.LocationManager()
        bluetoothManager = eUtilsAppServices.BluetoothManager()

        // If either system manager is missing, the machine goes to FAIL_INIT, which closes the
        // verification.
        if( locationManager == null || bluetoothManager == null )
        {
            eLog.DEBUG( TAG, "[OnSubStatePreparingStart] managers" )
            EstablishSubState( eVerificationInPersonEstablishedSubState.FAIL_INIT )
        }
        else
        {
            val packageManager =
                eApplication.Instance().packageManager
            // Both classic Bluetooth and the LE feature are required.
            if( !packageManager.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH ) ||
                !packageManager.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) )
            {
                eLog.DEBUG( TAG, "[OnSubStatePreparingStart] bluetooth or LE" )
                EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_HARDWARE_NOT_SUPPORT )
            }
            else
            {
                // From API 23 the location hardware feature is also required; below that this
                // check is skipped.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !packageManager.hasSystemFeature( PackageManager.FEATURE_LOCATION ))
                {
                    eLog.DEBUG( TAG, "[OnSubStatePreparingStart] location" )
                    EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_HARDWARE_NOT_SUPPORT )
                }
                else
                {
                    // A null default adapter counts as unsupported hardware; otherwise the adapter
                    // is stored for the later steps.
                    if( BluetoothAdapter.getDefaultAdapter() != null )
                    {
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                        EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_PERMISSION_CHECK ) }
                    else
                        EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_HARDWARE_NOT_SUPPORT )
                }
            }
        }
    }

    //-//-//-//-//-//-//-//-//-//-//-//-
    private fun OnSubStateLocationPermissionCheck()
    {
        eLog.DEBUG( TAG, "[OnSubStateLocationPermissionCheck]" )
        // Below API 23 the runtime permission check is skipped; above it, a missing grant stores
        // the permission request and shows the description first.
        val nextSubState =
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                if( ePermission.LOCATION.IsGranted())
                    eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER
                else
                {
                    storedEstablishStateToResume = eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_PERMISSION_REQUEST
                    eVerificationInPersonEstablishedSubState.PERMISSION_DESCRIPTION_SHOW
                }
            else
                eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER

        EstablishSubState( nextSubState )
    }

    //-//-//-//-//
    private fun OnSubStateLocationPermissionDeclined()
    {
        // Refusing the location permission ends the verification.
        Close( eVerificationResult.VR_CLOSED_BY_USER )
    }

    //-//-//-//-//
    private fun OnSubStateLocationEnableDeclined()
    {
        // Refusing to enable location ends the verification.
        Close( eVerificationResult.VR_CLOSED_BY_USER )
    }

    //-//-//-//-//-//-//-//-//-//-//-//-
    private fun OnSubStateBluetoothAdapterPrepare()
    {
        eLog.DEBUG( TAG, "[OnSubStateBluetoothAdapterPrepare]" )
        // The listener is registered before isEnabled is checked, so a STATE_ON that arrives
        // during the enable request is not missed.
        bluetoothStateListener = eBluetoothStateBroadcastReceiver()
        bluetoothStateListener.Register( this )
        // An adapter that is already on goes straight to PREPARING_COMPLETE; otherwise it is
        // marked for turning off at Close or Done, and the enable is requested.
        if( bluetoothAdapter.isEnabled )
            EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_COMPLETE )
        else
        {
            isBTEnabledByApp = true
            // The description screen is shown only if none has been shown yet in this run (the
            // stored state is still INIT).
            if( storedEstablishStateToResume == eVerificationInPersonEstablishedSubState.INIT )
            {
                storedEstablishStateToResume = eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_REQUEST
                EstablishSubState( eVerificationInPersonEstablishedSubState.PERMISSION_DESCRIPTION_SHOW )
            }
            else
                EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_REQUEST )
        }
    }

    //-//-//-//-//
    private fun OnSubStateBluetoothAdapterRequestDeclined()
    {
        // A declined enable request or the adapter turning off ends the verification.
        Close( eVerificationResult.VR_CLOSED_BY_USER )
    }

    //-//-//-//-//-//-//-//-//-//-//-//-
    private fun OnSubStatePreparingComplete()
    {
        eLog.DEBUG( TAG, "[OnSubStatePreparingComplete]" )
        // Both offloaded filtering and offloaded scan batching are required; without them the
        // state is unsupported hardware, which closes the verification.
        if( bluetoothAdapter.isOffloadedFilteringSupported &&
            bluetoothAdapter.isOffloadedScanBatchingSupported )
        {
            // The wrapper gets the adapter, the service UUID, this side's signaling and media
            // public keys, and this object as its state listener.
            bluetoothLEWrap = eBTLEWrap( bluetoothAdapter,
                bluetoothServiceUUID, OwnSignalingPublicKey(), OwnMediaPublicKey(), this )
            // Role choice: an outgoing side whose partner is not iOS runs the server, and every
            // other case (incoming, or an iOS partner) runs the client. Partner() must be non-null
            // here.
            if( Partner()!!.DeviceOS() != eDeviceOS.DEVICE_OS_IOS &&
                IsOutgoing() )
                EstablishSubState(
                    if( bluetoothLEWrap!!.InitAsServer())
                        eVerificationInPersonEstablishedSubState.SERVER_STARTING
                    else
                        eVerificationInPersonEstablishedSubState.FAIL_INIT_WITH_HARDWARE )
            else
            {
                // The client path needs the network or GPS provider on. If neither is on,
                // location-enable is requested, with the description screen first when none has
                // been shown. Otherwise the client is started, told whether the partner runs iOS.
                if( !locationManager!!.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) &&
                    !locationManager!!.isProviderEnabled( LocationManager.GPS_PROVIDER ))
                {
                    if( storedEstablishStateToResume == eVerificationInPersonEstablishedSubState.INIT )
                    {
                        storedEstablishStateToResume = eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_ENABLE_REQUEST
                        EstablishSubState( eVerificationInPersonEstablishedSubState.PERMISSION_DESCRIPTION_SHOW )
                    }
                    else
                        EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_LOCATION_ENABLE_REQUEST )
                }
                else
                    EstablishSubState(
                        if( bluetoothLEWrap!!.InitAsClient( Partner()!!.DeviceOS() == eDeviceOS.DEVICE_OS_IOS ))
                            eVerificationInPersonEstablishedSubState.CLIENT_STARTING
                        else
                            eVerificationInPersonEstablishedSubState.FAIL_INIT_WITH_HARDWARE )
            }
        }
        else
            EstablishSubState( eVerificationInPersonEstablishedSubState.PREPARING_BT_ADAPTER_HARDWARE_NOT_SUPPORT )
    }

    //-//-//-//-//-//-//-//
    private fun OnSubStatePartnerDeviceBonded()
    {
        // A partner device that is already bonded ends the verification.
        Close( eVerificationResult.VR_CLOSED_BY_USER )
    }

    //-//-//-//-//-//-//-//-//-//-//-//-//-//-//-//-
    private fun MediaServiceStart()
    {
        // Starts the service only when no instance exists, so a second incoming init does not
        // start it twice.
        if( eMediaService.Instance() != null )
            eLog.DEBUG( TAG, "eMediaService already started" )
        else
        {
            val mediaServiceIntent =
                Intent( eApplication.Instance(), eMediaService::class.java )
            // The extras tell the service the call direction and that it is a verification.
            mediaServiceIntent.putExtra( "com.app.stealthtalk.media_service.call_is_outgoing", IsOutgoing() )
            mediaServiceIntent.putExtra( "com.app.stealthtalk.media_service.call_is_verification", true )
            // From API 26 a background start must use startForegroundService; earlier versions use
            // startService.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                eApplication.Instance().startForegroundService( mediaServiceIntent )
            else
                eApplication.Instance().startService( mediaServiceIntent )
        }
    }

    //-//-//-//-//-//-//-//-//-//-//-//-//-//-//-/
    override fun OnVerificationInPersonStateUpdate(
        _state:                 eBTLEVerificationState )
    {
        // Maps the wrapper's progress to sub-states. DATA_READED completes the verification from
        // this side with empty strings, and states without a case are ignored.
        when( _state )
        {
            eBTLEVerificationState.CLIENT_SCAN_START ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.CLIENT_SCANNING )

            eBTLEVerificationState.CLIENT_SCAN_COMPLETE ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.CLIENT_CONNECTING )

            eBTLEVerificationState.SERVER_CONNECTION_WAIT ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.SERVER_STARTING )

            eBTLEVerificationState.CONNECTED ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.EXCHANGING )

            eBTLEVerificationState.DATA_READED ->
                CompleteByMe( true, "", "" )

            eBTLEVerificationState.FAIL_PARTNER_DEVICE_NOT_FOUND ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.FAIL_BT_DEVICE_NOT_FOUND )

            eBTLEVerificationState.FAIL_PARTNER_DEVICE_BONDED ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.FAIL_BT_DEVICE_BONDED )

            eBTLEVerificationState.FAIL ->
                EstablishSubState( eVerificationInPersonEstablishedSubState.FAIL_BT_TRANSMITTING )
            else -> {}
        }
    }

    // Sets the service UUID directly, as the other way besides OutgoingStartResult; it must run
    // before PREPARING_COMPLETE.
    fun BluetoothServiceUUID(
        _bluetoothServiceUUID: UUID )
    {
        bluetoothServiceUUID = _bluetoothServiceUUID
    }

    // Read-only access to the current sub-state, for callers such as the UI.
    fun EstablishSubState() =
        establishSubState
}
