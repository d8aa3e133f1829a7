/*
 * Runs a Bluetooth LE peripheral that advertises a connectable service UUID and hosts a GATT
 * service with two characteristics: one serves the dataToSend string to a reading client, and the
 * other collects text the client writes. Init requests advertising first and then opens the GATT
 * server, while Done detaches the listener and tears both down. Advertising results and
 * connection, read and write events all go through State, which records the new eState and posts
 * it to the weakly held listener on the UI thread. The collected text stays in receivedData and is
 * fetched with ReceivedData.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.server

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.os.ParcelUuid

import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.interfaces.eBTLEServerStateListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.utils.eUtilsConst

import java.lang.ref.WeakReference
import java.util.UUID

/**
 * dataToSend is not kept as a property; the read callback reaches it because gattServerCallback is
 * a property initializer, and initializers can see constructor parameters.
 */
class eBTLEServer(
	_owner: eBTLEServerStateListener,
	private val bluetoothAdapter: BluetoothAdapter,
	private val serviceUUID: UUID,
	dataToSend: String
) {
	/**
	 * Held weakly so this server does not keep the listener alive; Done clears it so later updates
	 * are dropped.
	 */
	private val owner = WeakReference<eBTLEServerStateListener>(_owner)
	/**
	 * Starts at OPEN and changes only through State.
	 */
	private var state: eState = eState.OPEN
	private val TAG = "eBTLEServer"

	/**
	 * FAIL_START_ADVERTISING comes from the advertise callback, while FAIL comes from a disconnect
	 * or an out-of-range read offset.
	 */
	enum class eState {
		OPEN,
		WAIT_CONNECTION,
		CONNECTION_ESTABLISHED,
		DATA_READ_BY_CLIENT,
		DATA_WRITTEN_BY_CLIENT,
		FAIL_START_ADVERTISING,
		FAIL
	}

	/**
	 * Short-circuit order matters: if no advertiser is available, ServerStart is never called. A
	 * true result only means both requests were issued, since the advertising outcome arrives
	 * later through advertiseCallback. If ServerStart fails, the advertising already requested
	 * stays on until Done.
	 */
	fun Init(): Boolean {
		eLog.DEBUG(TAG, "[Init]")

		val advertisingStarted = AdvertisingStart()

		return advertisingStarted && ServerStart()
	}

	/**
	 * The owner is cleared before teardown, so disconnect callbacks fired by closing the server,
	 * and updates already queued on the UI thread, find no listener.
	 */
	fun Done() {
		eLog.DEBUG(TAG, "[Done]")

		owner.clear()

		ServerStop()
		AdvertisingStop()
	}

	private var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null
	private fun AdvertisingStart(): Boolean {
		eLog.DEBUG(TAG, "[AdvertisingStart]")

		// The adapter returns no advertiser when Bluetooth is off or LE advertising is
		// unsupported, and Init then fails.
		val newBluetoothLeAdvertiser: BluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser ?: return false
		bluetoothLeAdvertiser = newBluetoothLeAdvertiser

		// A timeout of 0 means no time limit, so advertising runs until AdvertisingStop.
		val settings: AdvertiseSettings = AdvertiseSettings.Builder()
			.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
			.setConnectable(true)
			.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
			.setTimeout(0)
			.build()

		// Only the service UUID is advertised, so a scanning client can filter on it.
		val data: AdvertiseData = AdvertiseData.Builder()
			.addServiceUuid(ParcelUuid(serviceUUID))
			.build()

		// Returns at once; success or failure is reported through advertiseCallback and turned
		// into WAIT_CONNECTION or FAIL_START_ADVERTISING.
		bluetoothLeAdvertiser!!.startAdvertising(
			settings,
			data,
			advertiseCallback
		)

		return true
	}

	/**
	 * The same instance must be passed to stopAdvertising, because it identifies this advertising
	 * session.
	 */
	private val advertiseCallback: AdvertiseCallback = object : AdvertiseCallback() {
		override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
			eLog.DEBUG(TAG,"[AdvertiseCallback][onStartSuccess] GATT Server Ready")

			OnAdvertisingStarted()
		}

		override fun onStartFailure(errorCode: Int) {
			eLog.DEBUG(TAG,"[AdvertiseCallback][onStartFailure] Peripheral Advertise Failed: $errorCode")

			OnAdvertisingStartFailed(errorCode)
		}
	}

	/**
	 * If no advertiser was ever obtained, the call is skipped and only the field is reset.
	 */
	private fun AdvertisingStop() {
		eLog.DEBUG(TAG, "[AdvertisingStop]")

		bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)

		bluetoothLeAdvertiser = null
	}

	private var gattServer: BluetoothGattServer? = null
	private fun ServerStart(): Boolean {
		eLog.DEBUG(TAG,"[ServerStart]")

		// A null server makes Init return false, and gattServerCallback receives every request
		// from then on.
		val newGattServer: BluetoothGattServer = eUtilsAppServices.BluetoothManager().openGattServer(eApplication.Instance(), gattServerCallback) ?: return false
		gattServer = newGattServer

		val service = BluetoothGattService(
			serviceUUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY
		)

		val readCharacteristic: BluetoothGattCharacteristic = BluetoothGattCharacteristic(
			eUtilsConst.CHARACTERISTIC_READ_UUID,
			BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_READ
		)

		val writeCharacteristic: BluetoothGattCharacteristic = BluetoothGattCharacteristic(
			eUtilsConst.CHARACTERISTIC_WRITE_UUID,
			BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
		)

		// The service is added only after both characteristics attach. The boolean from addService
		// only reports that the request was queued, and its result is just logged in
		// onServiceAdded.
		if (service.addCharacteristic(readCharacteristic) && service.addCharacteristic(writeCharacteristic)) {
			eLog.DEBUG(TAG,"[ServerStart] add characteristic success")

			return gattServer!!.addService(service)
		} else {
			eLog.DEBUG(TAG,"[ServerStart] failed")
		}

		return false
	}

	private fun ServerStop() {
		eLog.DEBUG(TAG,"[ServerStop]")

		gattServer?.close()

		gattServer = null
	}

	private fun OnAdvertisingStarted() {
		State(eState.WAIT_CONNECTION)
	}

	private fun OnAdvertisingStartFailed(_errorCode: Int) {
		eLog.ERROR(TAG,"[OnAdvertisingStartFailed] _errorCode/$_errorCode")

		State(eState.FAIL_START_ADVERTISING)
	}

	/**
	 * Write chunks are appended here in arrival order. The value is cleared only when an
	 * execute-write is cancelled.
	 */
	private var receivedData: String? = null

	// Default ATT MTU until the client negotiates another one
	private var attMtu: Int = 23

	private val gattServerCallback: BluetoothGattServerCallback = object : BluetoothGattServerCallback() {
		private fun getStatusDescription(status: Int): String {
			return when (status) {
				BluetoothGatt.GATT_SUCCESS -> "SUCCESS"
				else -> "Unknown Status $status"
			}
		}

		private fun getStateDescription(state: Int): String {
			return when (state) {
				BluetoothProfile.STATE_CONNECTED -> "Connected"
				BluetoothProfile.STATE_CONNECTING -> "Connecting"
				BluetoothProfile.STATE_DISCONNECTED -> "Disconnected"
				BluetoothProfile.STATE_DISCONNECTING -> "Disconnecting"
				else -> "Unknown State $state"
			}
		}

		override fun onConnectionStateChange(
			_device: BluetoothDevice,
			status: Int,
			newState: Int
		) {
			super.onConnectionStateChange(_device, status, newState)

			eLog.DEBUG(TAG,"[onConnectionStateChange] ${getStatusDescription(status)} |||| ${getStateDescription(newState)}")

			// Connecting and disconnecting states are ignored. Any disconnect reports FAIL, even
			// after data was exchanged.
			when(newState) {
				BluetoothProfile.STATE_CONNECTED -> {
					eLog.DEBUG(TAG,"[onConnectionStateChange] device connected ${_device.address}")

					OnGattActionConnected()
				}
				BluetoothProfile.STATE_DISCONNECTED -> {
					eLog.DEBUG(TAG,"[onConnectionStateChange] device disconnected ${_device.address}")

					OnGattActionDisconnected()
				}
			}
		}

		override fun onServiceAdded(status: Int, service: BluetoothGattService) {
			super.onServiceAdded(status, service)

			eLog.DEBUG(TAG,"[onServiceAdded] ${service.uuid}")
		}

		override fun onCharacteristicReadRequest(
			_device: BluetoothDevice,
			requestId: Int,
			offset: Int,
			characteristic: BluetoothGattCharacteristic) {
			super.onCharacteristicReadRequest(_device, requestId, offset, characteristic)

			eLog.DEBUG(TAG,"[onCharacteristicReadRequest] ${characteristic.uuid}, requestId/${requestId}, offset/${offset}")

			if(eUtilsConst.CHARACTERISTIC_READ_UUID == characteristic.uuid) {
				val dataBytes: ByteArray = dataToSend.toByteArray()
				// An offset equal to the length is allowed and answered with an empty value. Only
				// a larger offset is rejected and marks the exchange as FAIL.
				if(offset > dataBytes.size) {
					val responseResult = gattServer?.sendResponse(_device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null)
					eLog.DEBUG(TAG,"[onCharacteristicReadRequest] ANY responseResult/${responseResult}, requestId/${requestId}, offset/${offset}")

					State(eState.FAIL)

					return
				}

				// Each long-read step returns everything from offset onward; the client then reads
				// again at the offset after what it received.
				val responseValue: ByteArray = dataBytes.copyOfRange(offset, dataBytes.size)
				val dataForSend: String = String(responseValue)
				eLog.DEBUG(TAG,"[onCharacteristicReadRequest] dataForSend/${dataForSend}")

				val responseResult = gattServer?.sendResponse(_device, requestId, BluetoothGatt.GATT_SUCCESS, offset, responseValue)
				eLog.DEBUG(TAG,"[onCharacteristicReadRequest] CHARACTERISTIC_READ responseResult/${responseResult}")

				// A remainder shorter than attMtu - 1 fits in one read response, so it is treated
				// as the last chunk. Example: with MTU 23 and 50 bytes, offsets 0 and 22 leave 50
				// and 28 bytes (not below 22), while offset 44 leaves 6 and sets
				// DATA_READ_BY_CLIENT. A remainder of exactly 22 bytes triggers it only on the
				// next read, which returns 0 bytes.
				if(responseValue.size < attMtu - 1) {
					State(eState.DATA_READ_BY_CLIENT)
				}
			} else {
				// Any other characteristic, including the write one, is answered with
				// GATT_READ_NOT_PERMITTED.
				val responseResult = gattServer?.sendResponse(_device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, offset, null)
				eLog.DEBUG(TAG,"[onCharacteristicReadRequest] ANY responseResult/${responseResult}, requestId/${requestId}, offset/${offset}")
			}
		}

		override fun onCharacteristicWriteRequest(
			_device: BluetoothDevice,
			requestId: Int,
			characteristic: BluetoothGattCharacteristic,
			_preparedWrite: Boolean,
			responseNeeded: Boolean,
			offset: Int,
			_value: ByteArray) {
			super.onCharacteristicWriteRequest(
				_device,
				requestId,
				characteristic,
				_preparedWrite,
				responseNeeded,
				offset,
				_value
			)

			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] ${characteristic.uuid}")
			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] _value/${String(_value)}")
			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] _offset/${offset}")
			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] _requestId/${requestId}")
			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] _preparedWrite/${_preparedWrite}")
			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] _responseNeeded/${responseNeeded}")
			eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] _value/${String(_value)}")

			// The offset is not used for placement; fragments are concatenated in the order they
			// arrive.
			if(eUtilsConst.CHARACTERISTIC_WRITE_UUID == characteristic.uuid) {
				if(receivedData == null) {
					receivedData = String(_value)
				} else {
					receivedData += String(_value)
				}

				eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] receivedData/${receivedData}")

				if(responseNeeded) {
					// The response echoes the offset and value, which is the form a prepared-write
					// response takes.
					val responseResult = gattServer?.sendResponse(_device, requestId, BluetoothGatt.GATT_SUCCESS, offset, _value)
					eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] CHARACTERISTIC_WRITE_UUID responseResult/${responseResult}")
				}

				// A plain write completes the exchange at once. Prepared fragments wait for
				// onExecuteWrite.
				if(!_preparedWrite) {
					OnGattActionDataWritten()
				}
			} else {
				if (responseNeeded) {
					val responseResult = gattServer?.sendResponse(_device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, null)
					eLog.DEBUG(TAG,"[onCharacteristicWriteRequest] responseResult/${responseResult}")
				}
			}
		}

		override fun onExecuteWrite(_device: BluetoothDevice, requestId: Int, _execute: Boolean) {
			super.onExecuteWrite(_device, requestId, _execute)

			eLog.DEBUG(TAG,"[onExecuteWrite] _requestId/${requestId}, _execute/${_execute}")
			eLog.DEBUG(TAG,"[onExecuteWrite] receivedData/${receivedData}")

			// A cancelled execute discards all accumulated text, including text from earlier plain
			// writes.
			if(!_execute) {
				receivedData = null
			}
			// The client is answered whether the queue is executed or cancelled.
			val responseResult = gattServer?.sendResponse(_device, requestId, BluetoothGatt.GATT_SUCCESS, 0, byteArrayOf())
			eLog.DEBUG(TAG, "[onExecuteWrite] responseResult/${responseResult}")

			if(_execute) {
				OnGattActionDataWritten()
			}
		}

		override fun onDescriptorReadRequest(
			_device: BluetoothDevice,
			requestId: Int,
			offset: Int,
			descriptor: BluetoothGattDescriptor
		) {
			super.onDescriptorReadRequest(_device, requestId, offset, descriptor)

			eLog.DEBUG(TAG,"[onDescriptorReadRequest] ${descriptor.uuid}")
		}

		override fun onDescriptorWriteRequest(
			_device: BluetoothDevice,
			requestId: Int,
			descriptor: BluetoothGattDescriptor,
			_preparedWrite: Boolean,
			responseNeeded: Boolean,
			offset: Int,
			value: ByteArray) {
			super.onDescriptorWriteRequest(
				_device,
				requestId,
				descriptor,
				_preparedWrite,
				responseNeeded,
				offset,
				value
			)

			eLog.DEBUG(TAG,"[onDescriptorWriteRequest] ${descriptor.uuid}")
		}

		override fun onNotificationSent(_device: BluetoothDevice, status: Int) {
			super.onNotificationSent(_device, status)

			eLog.DEBUG(TAG,"[onNotificationSent] ${status}")
		}

		// The negotiated MTU changes the last-chunk threshold in read handling; MTU 185 makes it
		// 184 bytes.
		override fun onMtuChanged(_device: BluetoothDevice, mtu: Int) {
			super.onMtuChanged(_device, mtu)

			eLog.DEBUG(TAG,"[onMtuChanged] ${mtu}")

			attMtu = mtu
		}

		override fun onPhyUpdate(
			_device: BluetoothDevice,
			txPhy: Int,
			rxPhy: Int,
			status: Int
		) {
			super.onPhyUpdate(_device, txPhy, rxPhy, status)

			eLog.DEBUG(TAG,"[onPhyUpdate]")
		}

		override fun onPhyRead(
			device: BluetoothDevice,
			txPhy: Int,
			rxPhy: Int,
			status: Int
		) {
			super.onPhyRead(device, txPhy, rxPhy, status)

			eLog.DEBUG(TAG,"[onPhyRead]")
		}
	}

	private fun OnGattActionConnected() {
		State(eState.CONNECTION_ESTABLISHED)
	}

	private fun OnGattActionDisconnected() {
		State(eState.FAIL)
	}

	private fun OnGattActionDataWritten() {
		State(eState.DATA_WRITTEN_BY_CLIENT)
	}

	/**
	 * Synchronized so the compare-and-set of state is not interleaved between callers. Repeating
	 * the current state returns early, so a second FAIL posts nothing.
	 */
	@Synchronized
	private fun State(_state: eState) {
		if(state == _state) {
			return
		}
		eLog.DEBUG(TAG,"[State] $state => $_state")

		state = _state

		// The listener is notified on the UI thread with the state set by this call
		eUtilsUiThread.Post {
			// owner.get() is evaluated when the post runs, not when it is queued.
			owner.get()?.OnBTLEServerStateUpdate(_state)
		}
	}

	/**
	 * Returns null until the first write to the write characteristic, and the concatenated text
	 * after that.
	 */
	fun ReceivedData(): String? {
		return receivedData
	}
}
