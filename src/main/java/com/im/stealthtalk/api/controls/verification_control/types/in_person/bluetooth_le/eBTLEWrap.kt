/*
 * Puts the BLE verification exchange behind one object that runs either as a client (eBTLEClient)
 * or as a server (eBTLEServer), both sending this device's serialized eVerificationInfo. It
 * listens to the state updates of whichever role it created and turns them into
 * eBTLEVerificationState values for a weakly held owner. The partner's data is then read back
 * through VerificationInfoReceived. Done closes whichever role exists and stops updates to the
 * owner.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le

import android.bluetooth.BluetoothAdapter
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.eBTLEClient
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.interfaces.eBTLEClientStateListener
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.interfaces.eBTLEServerStateListener
import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.server.eBTLEServer
import com.im.stealthtalk.api.controls.verification_control.types.in_person.enum_.eBTLEVerificationState
import com.im.stealthtalk.api.controls.verification_control.types.in_person.interfaces.eVerificationInPersonStateListener
import com.im.stealthtalk.api.controls.verification_control.types.in_person.types.eVerificationInfo
import com.im.stealthtalk.api.types.eLog
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The two keys may be null; they are only passed on to eVerificationInfo to build the payload sent
 * to the partner.
 */
class eBTLEWrap(
	private val bluetoothAdapter: BluetoothAdapter,
	private val serviceUUID: UUID, private val ownSignalingKey: String?, private val ownMediaKey: String?,
	_owner: eVerificationInPersonStateListener?
) : eBTLEClientStateListener, eBTLEServerStateListener
{
	private var client: eBTLEClient? = null
	private var server: eBTLEServer? = null

	// The client sends the serialized own keys after reading the partner's value. The return value
	// is the client's Init result, which is false if scanning could not start.
	fun InitAsClient(isRemoveBoundRequired: Boolean): Boolean
	{
		client = eBTLEClient(
			_owner = this,
			_bluetoothAdapter = bluetoothAdapter,
			isRemoveBoundRequired = isRemoveBoundRequired,
			serviceUUID = serviceUUID,
			dataToSend = eVerificationInfo(ownSignalingKey, ownMediaKey).Serialize()
		)
		return client!!.Init()
	}

	// The server receives the same serialized payload as the client role would send; the result is
	// its Init outcome.
	fun InitAsServer(): Boolean
	{
		eLog.DEBUG(TAG, "[StartAsServer]")
		server = eBTLEServer(
			this,
			bluetoothAdapter,
			serviceUUID,
			eVerificationInfo(ownSignalingKey, ownMediaKey).Serialize()
		)
		return server!!.Init()
	}

	// The owner is cleared before the roles close, so states raised during teardown are not
	// forwarded.
	fun Done()
	{
		owner.clear()

		if (null != client) {
			client!!.Done()
			client = null
		}

		if (null != server) {
			server!!.Done()
			server = null
		}
		eLog.DEBUG(TAG, "[eBTLEWrap] closed")
	}

	override fun OnBTLEClientStateUpdate(_state: eBTLEClient.eState)
	{
		// Several client failures collapse into FAIL, and a scan that fails to start is reported
		// as partner-not-found. WRITE_START means the partner's data has just been read, so it
		// maps to DATA_READED. OPEN, SERVICE_BIND, DISCOVER_SERVICES and READ_START are not
		// forwarded.
		when (_state)
		{
			eBTLEClient.eState.SCANNING -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.CLIENT_SCAN_START)
			eBTLEClient.eState.FAIL_SCAN_START -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL_PARTNER_DEVICE_NOT_FOUND)
			eBTLEClient.eState.FAIL_REMOVE_BOND -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL_PARTNER_DEVICE_BONDED)

			eBTLEClient.eState.DEVICE_FOUND -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.CLIENT_SCAN_COMPLETE)
			eBTLEClient.eState.FAIL_DEVICE_NOT_FOUND -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL_PARTNER_DEVICE_NOT_FOUND)

			eBTLEClient.eState.SERVICE_CONNECTED -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.CONNECTED)
			eBTLEClient.eState.FAIL_SERVICE_NOT_FOUND -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)

			eBTLEClient.eState.FAIL_READ -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)

			eBTLEClient.eState.WRITE_START -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.DATA_READED)
			eBTLEClient.eState.FAIL_WRITE -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)

			eBTLEClient.eState.COMPLETE -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.EXCHANGE_COMPLETE)
			eBTLEClient.eState.FAIL_SERVICE_DISCONNECTED -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)

			eBTLEClient.eState.SERVICE_DISCONNECTED -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)

			else -> {}
		}
	}

	override fun OnBTLEServerStateUpdate(_state: eBTLEServer.eState)
	{
		// Server states without a branch here are not forwarded to the owner.
		when (_state)
		{
			eBTLEServer.eState.WAIT_CONNECTION -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.SERVER_CONNECTION_WAIT)

			eBTLEServer.eState.CONNECTION_ESTABLISHED -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.CONNECTED)
			eBTLEServer.eState.FAIL_START_ADVERTISING -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)

			eBTLEServer.eState.DATA_READ_BY_CLIENT -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.DATA_READED)
			eBTLEServer.eState.DATA_WRITTEN_BY_CLIENT -> owner.get()
				?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.EXCHANGE_COMPLETE)

			eBTLEServer.eState.FAIL -> owner.get()?.OnVerificationInPersonStateUpdate(eBTLEVerificationState.FAIL)
			else -> {}
		}
	}

	// If both roles exist, the client's data is returned. After Done, or before either Init, this
	// is null.
	fun VerificationInfoReceived(): String?
	{
		if (null != client) {
			return client!!.ReceivedData()
		} else if (null != server) {
			return server!!.ReceivedData()
		}
		return null
	}

	// Weak, so this object does not keep the owner alive; once it is cleared or collected, the
	// state mappings above deliver nothing.
	private val owner = WeakReference(_owner)
	private val TAG = "eBTLEWrap"
}
