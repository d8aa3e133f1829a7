/*
 * A bound Android service that holds one GATT connection to a chosen device and reads or writes
 * two fixed characteristics under a given service UUID. Callers bind, take the instance from
 * eLocalBinder and call Connect. Once connected they call ServicesDiscoverStart, and after
 * discovery they call CharacteristicRead or CharacteristicWrite, which search the service list
 * that discovery fills. Results of GATT operations come back as broadcasts from
 * eBTLEServiceCallback. Problems found here (missing service or characteristic, refused request)
 * go straight to the weakly held owner. Disconnect, also run on unbind, closes the connection,
 * clears state and stops the service.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.service

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.interfaces.eBTLECharacteristicInterface
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.utils.eUtilsConst

import java.lang.ref.WeakReference
import java.util.UUID

class eBTLEService : Service() {
    private var bluetoothGatt: BluetoothGatt? = null
    private var gattCallback: eBTLEServiceCallback? = null
    private var device: BluetoothDevice? = null
    private val binder = eLocalBinder()
    /**
     * Null before Connect and after Disconnect, so every report checks both this field and get().
     */
    private var owner: WeakReference<eBTLECharacteristicInterface>? = null
    /**
     * Service UUID that the read and write searches match against; Connect sets it and Disconnect
     * leaves it unchanged.
     */
    private var uuid: UUID? = null
    private val TAG = "eBTLEService"
    /**
     * autoConnect false requests a direct connection; a true result only means a GATT object was
     * created, and the outcome arrives later as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
     */
    fun Connect(_owner: eBTLECharacteristicInterface, _uuid: UUID, _device: BluetoothDevice): Boolean {
        owner = WeakReference(_owner)
        device = _device
        uuid = _uuid
        gattCallback = eBTLEServiceCallback(this)
        // From API 23, TRANSPORT_LE forces the LE transport on dual-mode devices; older versions
        // let the system choose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            eLog.DEBUG(TAG, "[Connect] Trying to create a new connection. BluetoothDevice.TRANSPORT_LE")
            bluetoothGatt = device!!.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            eLog.DEBUG(TAG, "[Connect] Trying to create a new connection.")
            bluetoothGatt = device!!.connectGatt(this, false, gattCallback)
        }
        return if (null != bluetoothGatt) {
            true
        } else {
            false
        }
    }

    fun Disconnect() {
        eLog.DEBUG(TAG, "[Disconnect]")
        // disconnect ends the link and close releases the client, after which the callback gets no
        // further events.
        if (null != bluetoothGatt) {
            bluetoothGatt!!.disconnect()
            bluetoothGatt!!.close()
        }
        bluetoothGatt = null
        gattCallback = null
        device = null
        owner = null
        // Because onUnbind calls Disconnect, unbinding also closes the connection and stops the
        // service.
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Disconnect()
        return super.onUnbind(intent)
    }

    /**
     * Service Discover Start
     */
    fun ServicesDiscoverStart(): Boolean {
        // False when there is no connection object or the platform refuses; true only means
        // discovery started, and completion arrives as ACTION_GATT_SERVICES_DISCOVERED.
        return null != bluetoothGatt && bluetoothGatt!!.discoverServices()
    }

    /**
     * read characteristic
     */
    fun CharacteristicRead() {
        if (null != bluetoothGatt) {
            eLog.DEBUG(TAG, "[CharacteristicRead] start search service")
            // Empty until discovery has completed, so calling this earlier ends in
            // OnServiceNotFound.
            val services: List<BluetoothGattService> = bluetoothGatt!!.services
            var serviceFound = false
            for (service in services) {
                eLog.DEBUG(TAG, "[CharacteristicRead] service check UUID/" + service.uuid)
                if (service.uuid == uuid) {
                    eLog.DEBUG(TAG, "[CharacteristicRead] service found")
                    serviceFound = true
                    // The elvis branch reports OnCharacteristicNotFound when an owner is set, then
                    // continues with the next service.
                    val characteristic: BluetoothGattCharacteristic = service.getCharacteristic(eUtilsConst.CHARACTERISTIC_READ_UUID) ?: if (null != owner) {
                        eLog.DEBUG(TAG, "[CharacteristicRead] not found")
                        val owner_ = owner!!.get()
                        owner_?.OnCharacteristicNotFound()
                        continue
                    } else {
                        eLog.DEBUG(TAG, "[CharacteristicRead] not found")
                        continue
                    }
                    eLog.DEBUG(TAG, "[CharacteristicRead] characteristic for read UUID/" + characteristic.uuid)
                    // True only means the request was queued; the value arrives as
                    // ACTION_DATA_READ or ACTION_GATT_ERROR, and returning here sends at most one
                    // read per call.
                    if (bluetoothGatt!!.readCharacteristic(characteristic)) {
                        eLog.DEBUG(TAG, "[CharacteristicRead] success!")
                        return
                    } else {
                        eLog.DEBUG(TAG, "[CharacteristicRead] failed!")
                        // After a refusal the loop goes on, so another service with the same UUID
                        // may be tried, and each refusal is reported.
                        if (null != owner) {
                            val owner_ = owner!!.get()
                            owner_?.OnCharacteristicReadFailed()
                        }
                    }
                }
            }
            // Reports OnServiceNotFound only when no service with the UUID was found.
            if (!serviceFound && null != owner) {
                val owner_ = owner!!.get()
                owner_?.OnServiceNotFound()
            }
        }
    }

    /**
     * write Characteristic
     */
    fun CharacteristicWrite(_data: ByteArray) {
        if (null != bluetoothGatt) {

            /////////
            // Write : Services
            /////////
            eLog.DEBUG(TAG, "[CharacteristicWrite] start search service")
            val services: List<BluetoothGattService> = bluetoothGatt!!.services
            var serviceFound = false
            for (service in services) {
                eLog.DEBUG(TAG, "[CharacteristicWrite] service check UUID/" + service.uuid)
                if (service.uuid == uuid) {
                    eLog.DEBUG(TAG, "[CharacteristicWrite] service found")
                    serviceFound = true
                    val characteristic: BluetoothGattCharacteristic = service.getCharacteristic(eUtilsConst.CHARACTERISTIC_WRITE_UUID) ?: if (null != owner) {
                        eLog.DEBUG(TAG, "[CharacteristicWrite] not found")
                        val owner_ = owner!!.get()
                        owner_?.OnCharacteristicNotFound()
                        continue
                    } else {
                        eLog.DEBUG(TAG, "[CharacteristicWrite] not found")
                        continue
                    }
                    // setValue stores the bytes on the local characteristic and
                    // writeCharacteristic sends them; if either returns false,
                    // OnCharacteristicWriteFailed is reported and the loop continues.
                    if (characteristic.setValue(_data) && bluetoothGatt!!.writeCharacteristic(characteristic)) {
                        // The bytes are decoded to a String for the log only.
                        eLog.DEBUG(TAG, "[CharacteristicWrite] success! data/" + String(_data))
                        return
                    } else {
                        eLog.DEBUG(TAG, "[CharacteristicWrite] failed!")
                        if (null != owner) {
                            val owner_ = owner!!.get()
                            owner_?.OnCharacteristicWriteFailed()
                        }
                    }
                }
            }
            // As in the read path, OnServiceNotFound is reported only when no service matched the
            // UUID.
            if (!serviceFound && null != owner) {
                val owner_ = owner!!.get()
                owner_?.OnServiceNotFound()
            }
        }
    }

    /**
     * Gives clients in the same process a direct reference to this service instance.
     */
    inner class eLocalBinder : Binder() {
        val service: eBTLEService
            get() = this@eBTLEService
    }

    /**
     * The action strings are shared by the callback, which sends them, and the listener, which
     * filters on them; the extras carry the characteristic UUID string and the read value.
     */
    companion object {
        /////////////
        // Broadcast define
        /////////////
        const val ACTION_GATT_CONNECTED = "com.app.stealthtalk.bt.le.ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED = "com.app.stealthtalk.bt.le.ACTION_GATT_DISCONNECTED"
        const val ACTION_GATT_SERVICES_DISCOVERED = "com.app.stealthtalk.bt.le.ACTION_GATT_SERVICES_DISCOVERED"
        const val ACTION_DATA_READ = "com.app.stealthtalk.bt.le.ACTION_DATA_READ"
        const val ACTION_DATA_WRITTEN = "com.app.stealthtalk.bt.le.ACTION_DATA_WRITTEN"
        const val ACTION_GATT_ERROR = "com.app.stealthtalk.bt.le.ACTION_GATT_ERROR"
        const val EXTRA_UUID_CHAR = "com.app.stealthtalk.bt.le.EXTRA_UUID_CHAR"
        const val EXTRA_DATA_RAW = "com.app.stealthtalk.bt.le.EXTRA_DATA_RAW"
    }
}
