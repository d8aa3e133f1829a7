/*
 * Runs the BLE client side of an in-person exchange as a linear state machine: scan for a device
 * advertising serviceUUID, bind eBTLEService, connect GATT, discover services, read the partner's
 * characteristic, then write dataToSend. Each step is started from the callback of the step before
 * it, through the scanner listener, the ServiceConnection and the GATT action callbacks that
 * gattActionListener delivers to this object. The state field records progress, and State reports
 * each change to the weakly held owner. Init must run first, and Done tears everything down and
 * stops further owner updates.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.interfaces.eBTLECharacteristicInterface
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.interfaces.eBTLEGATTActionInterface
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.scaner.eBTLEScanner
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.scaner.eBluetoothScanResultListener
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service.eBTLEGATTActionListener
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service.eBTLEService
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.interfaces.eBTLEClientStateListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * If isRemoveBoundRequired is set, a found device that is already bonded fails the run instead of
 * being used; dataToSend is written only after the partner's value has been read.
 */
class eBTLEClient(
    _owner: eBTLEClientStateListener,
    _bluetoothAdapter: BluetoothAdapter,
    private val isRemoveBoundRequired: Boolean,
    private val serviceUUID: UUID,
    private val dataToSend: String
) : eBluetoothScanResultListener, eBTLEGATTActionInterface, eBTLECharacteristicInterface {
    /**
     * The happy path runs in declaration order from OPEN through COMPLETE; every FAIL_ value and
     * SERVICE_DISCONNECTED ends that path.
     */
    enum class eState {
        OPEN,
        SCANNING,
        DEVICE_FOUND,
        SERVICE_BIND,
        SERVICE_CONNECTED,
        DISCOVER_SERVICES,
        READ_START,
        WRITE_START,
        COMPLETE,
        SERVICE_DISCONNECTED,
        FAIL_SCAN_START,
        FAIL_DEVICE_NOT_FOUND,
        FAIL_SERVICE_NOT_FOUND,
        FAIL_READ,
        FAIL_WRITE,
        FAIL_SERVICE_DISCONNECTED,
        FAIL_REMOVE_BOND
    }

    /**
     * Held weakly so this client does not keep its owner alive; Done clears it, and after that
     * State reports nothing.
     */
    private val owner = WeakReference<eBTLEClientStateListener>(_owner)

    private val scanner = eBTLEScanner(
        _bluetoothAdapter,
        this
    )
    /**
     * Set by the first acceptable scan result; onServiceConnected dereferences it with !!, which
     * holds because the bind is only posted after a device is stored here.
     */
    private var partnerDevice: BluetoothDevice? = null

    private var bluetoothLeService: eBTLEService? = null
    private var isServiceBound = false
    private val bluetoothLEServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(_componentName: ComponentName, _serviceBinder: IBinder) {
            eLog.DEBUG(TAG, "[ServiceConnection][onServiceConnected] _componentName/" + _componentName.className)
            // Only the in-process binder of eBTLEService is used; any other binder leaves the
            // client in SERVICE_BIND.
            if (_serviceBinder is eBTLEService.eLocalBinder) {
                bluetoothLeService = _serviceBinder.service
                if (!bluetoothLeService!!.Connect(
                        this@eBTLEClient,
                        serviceUUID,
                        partnerDevice!!
                    )
                ) eLog.DEBUG(TAG, "[ServiceConnection][onServiceConnected] Connect failed!")

                State(eState.SERVICE_CONNECTED)
            }
        }

        override fun onServiceDisconnected(_componentName: ComponentName) {
            eLog.DEBUG(TAG, "[ServiceConnection][onServiceDisconnected] _componentName/" + _componentName.className)
            // Drops the GATT link and the service reference so later callbacks skip service calls.
            if (null != bluetoothLeService) {
                bluetoothLeService!!.Disconnect()
                bluetoothLeService = null
            }
            State(eState.SERVICE_DISCONNECTED)
        }
    }

    /**
     * Registered in Init and unregistered in Done; it receives this object as the target of GATT
     * events.
     */
    private val gattActionListener = eBTLEGATTActionListener(this)

    private var state = eState.OPEN
    /**
     * Set by Done so that a bind already posted with a delay does nothing once the client is
     * closed.
     */
    private var isDone = false
    /**
     * Starts the flow. It returns false and reports FAIL_SCAN_START if the scanner cannot start.
     */
    fun Init(): Boolean {
        gattActionListener.Register()

        if (scanner.Start(serviceUUID)) {
            State(eState.SCANNING)
            return true
        } else State(eState.FAIL_SCAN_START)
        return false
    }

    /**
     * The owner is cleared first so that no state change made during teardown reaches it. The
     * service is unbound only if the delayed bind has already run.
     */
    fun Done() {
        owner.clear()
        isDone = true

        gattActionListener.Unregister()

        scanner.Stop()

        if (isServiceBound) {
            eApplication.Instance().unbindService(bluetoothLEServiceConnection)
        }
    }

    override fun OnBluetoothScanDeviceFound(_device: BluetoothDevice) {
        eLog.DEBUG(
            TAG, "[OnBluetoothDeviceFound] device name/" + _device.name
                    + ", MAC address/" + _device.address
                    + ", bond state/" + _device.bondState
        )

        // Only results that arrive while SCANNING count. Once a device is taken or rejected, the
        // state has moved on, so later results are ignored.
        if (state == eState.SCANNING) {
            if (isRemoveBoundRequired && _device.bondState != BluetoothDevice.BOND_NONE) {
                State(eState.FAIL_REMOVE_BOND)
            } else {
                partnerDevice = _device
                State(eState.DEVICE_FOUND)

                // Finishing the scan by hand starts the bind path at once instead of waiting for
                // the scanner to report the end.
                scanner.Stop()

                OnBluetoothScanFinished()
            }
        }
    }

    private val TAG = "eBTLEClient"
    /**
     * Example: a device found moves the state to DEVICE_FOUND, and the bind is posted. If the scan
     * ends while still SCANNING, or after FAIL_REMOVE_BOND, the client reports
     * FAIL_DEVICE_NOT_FOUND.
     */
    override fun OnBluetoothScanFinished() {
        eLog.DEBUG(TAG, "[eBTLEWrap] OnBluetoothScanFinished")
        if (state == eState.DEVICE_FOUND) {
            eLog.DEBUG(TAG, "[eBTLEWrap] OnBluetoothScanFinished bind service")

            // The bind runs 500 ms later on the UI thread. isServiceBound becomes true only when
            // it runs, so Done calls unbindService only if the bind was actually issued.
            eUtilsUiThread.PostDelayed({
                if (isDone) return@PostDelayed
                eLog.DEBUG(TAG, "[OnBluetoothScanFinished] bind service delayed")
                State(eState.SERVICE_BIND)
                eApplication.Instance().bindService(
                    Intent(eApplication.Instance(), eBTLEService::class.java),
                    bluetoothLEServiceConnection, Context.BIND_AUTO_CREATE
                )
                isServiceBound = true
            }, 500)
        } else {
            State(eState.FAIL_DEVICE_NOT_FOUND)
        }
    }

    override fun OnGattActionError() {
        eLog.DEBUG(TAG, "[OnGattActionError]")
    }

    override fun OnGattActionConnected() {
        eLog.DEBUG(TAG, "[OnGattActionConnected]")
        State(eState.DISCOVER_SERVICES)
        // Service discovery starts only once the GATT link is up; its result arrives in
        // OnGattActionServicesDiscovered.
        if (null != bluetoothLeService) bluetoothLeService!!.ServicesDiscoverStart()
    }

    private var receivedData: String? = null
    override fun OnGattActionDataRead(_data: String?) {
        eLog.DEBUG(TAG, "[OnGattActionDataRead] _data/$_data")

        // A null value counts as a failed read and no write follows. A non-null value is kept for
        // ReceivedData before the reply is written.
        if (null != _data) {
            receivedData = _data
            State(eState.WRITE_START)
            if (null != bluetoothLeService) {
                // Kotlin's toByteArray encodes as UTF-8.
                val data = dataToSend.toByteArray()
                bluetoothLeService!!.CharacteristicWrite(data)
            }
        } else State(eState.FAIL_READ)
    }

    override fun OnGattActionDisconnected() {
        eLog.DEBUG(TAG, "[OnGattActionDisconnected]")
        State(eState.FAIL_SERVICE_DISCONNECTED)
    }

    override fun OnGattActionServicesDiscovered() {
        eLog.DEBUG(TAG, "[OnGattActionServicesDiscovered]")
        State(eState.READ_START)
        bluetoothLeService?.CharacteristicRead()
    }

    override fun OnGattActionDataWritten() {
        eLog.DEBUG(TAG, "[OnGattActionDataWritten]")
        State(eState.COMPLETE)
    }

    /**
     * This and OnCharacteristicNotFound map to the same state. If both fire, State ignores the
     * second one and the owner is told only once.
     */
    override fun OnServiceNotFound() {
        eLog.DEBUG(TAG, "[OnServiceNotFound]")
        State(eState.FAIL_SERVICE_NOT_FOUND)
    }

    override fun OnCharacteristicNotFound() {
        eLog.DEBUG(TAG, "[OnCharacteristicNotFound]")
        State(eState.FAIL_SERVICE_NOT_FOUND)
    }

    override fun OnCharacteristicReadFailed() {
        eLog.DEBUG(TAG, "[OnCharacteristicReadFailed]")
        State(eState.FAIL_READ)
    }

    override fun OnCharacteristicWriteFailed() {
        eLog.DEBUG(TAG, "[OnCharacteristicWriteFailed]")
        State(eState.FAIL_WRITE)
    }

    /**
     * Repeated values are dropped, so the owner sees each distinct transition once, for example
     * SCANNING to DEVICE_FOUND.
     */
    private fun State(_state: eState) {
        if (state != _state) {
            eLog.DEBUG(TAG, "[State] $state => $_state")
            state = _state
            val listener = owner.get()
            listener?.OnBTLEClientStateUpdate(state)
        }
    }

    /**
     * Stays null until a non-null characteristic value has been read.
     */
    fun ReceivedData(): String? {
        return receivedData
    }
}
