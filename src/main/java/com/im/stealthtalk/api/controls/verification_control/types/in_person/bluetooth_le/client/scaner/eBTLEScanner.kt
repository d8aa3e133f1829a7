/*
 * Runs a one-shot Bluetooth LE scan filtered by a service UUID. It either reports the first device
 * seen and stops, or stops after a 20-second timeout and reports that the scan finished. Start
 * scans only when the adapter supports both offloaded batching and offloaded filtering; otherwise
 * it returns false without scanning. The running callback and the timeout Runnable are shared
 * state that Stop clears, so a scan can end through the timeout, a result, a failure or a direct
 * call.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.client.scaner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.ParcelUuid

import com.im.stealthtalk.api.types.eLog

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Bluetooth LE Scanner
 */
class eBTLEScanner(private val bluetoothAdapter: BluetoothAdapter, private val scanResultListener: eBluetoothScanResultListener) {
    /**
     * Callback of the running scan, or null when no scan is active; Stop passes this same instance
     * to stopScan to name the scan to end.
     */
    private var searchCallback: eSearchCallback? = null
    private val handler = Handler()
    /**
     * Fires only if Stop has not removed it first; it stops the scan before reporting, so
     * OnBluetoothScanFinished is reported only when no device ended the scan earlier.
     */
    private val scanTimeout = Runnable {
        Stop()

        // Notify the scan result
        scanResultListener.OnBluetoothScanFinished()
    }
    /**
     * Milliseconds: 20000 ms is 20 seconds.
     */
    private val SCAN_DURATION_LIMIT_TIMEOUT = 20000
    private val TAG = "eBTLEScanner"

    /**
     * Bluetooth LE Scan Callback Search Routine
     */
    private inner class eSearchCallback : ScanCallback() {
        /**
         * Each Start creates a new callback with a fresh flag, so each scan reports at most one
         * device.
         */
        private val isDeviceFound = AtomicBoolean(false)
        override fun onScanResult(callbackType: Int, _result: ScanResult) {
            val device: BluetoothDevice = _result.device
            eLog.DEBUG(TAG, "[scanCallback][onScanResult] _callbackType/ $callbackType ${device.address} ${device.name}")
            // getAndSet lets only the first result through; a second result that arrives before
            // stopScan takes effect sees true and is ignored.
            if (!isDeviceFound.getAndSet(true)) {
                scanResultListener.OnBluetoothScanDeviceFound(device)
                // Stop also removes the timeout, so the finish callback does not follow a found
                // device.
                Stop() // stop scan
            }
        }

        /**
         * Batch results are only logged; no device from this path reaches the listener.
         */
        override fun onBatchScanResults(_results: List<ScanResult>) {
            super.onBatchScanResults(_results)
            eLog.DEBUG(TAG, "[scanCallback][onBatchScanResults] results size / " + _results.size)
            for (result in _results) {
                eLog.DEBUG(TAG, "[scanCallback][onBatchScanResults] device/${result.device.name} (${result.device.address})")
            }
        }

        /**
         * A failed scan clears its state but calls no listener method.
         */
        override fun onScanFailed(errorCode: Int) {
            Stop()
        }
    }

    fun Start(_serviceUUID: UUID): Boolean {
        eLog.DEBUG(TAG, "[Start] uuid/$_serviceUUID")
        val settings = ScanSettings.Builder()
        // Both checks must pass; for example, batching supported but filtering not falls through
        // to return false with no scan started and no timeout posted.
        if (bluetoothAdapter.isOffloadedScanBatchingSupported) {
            eLog.DEBUG(TAG, "[Start] isOffloadedScanBatchingSupported")
            settings.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            val filters = ArrayList<ScanFilter>()
            if (bluetoothAdapter.isOffloadedFilteringSupported) {
                eLog.DEBUG(TAG, "[Start] isOffloadedFilteringSupported")
                val builder = ScanFilter.Builder()
                builder.setServiceUuid(ParcelUuid(_serviceUUID))
                filters.add(builder.build())
                searchCallback = eSearchCallback()
                bluetoothAdapter.bluetoothLeScanner.startScan(filters, settings.build(), searchCallback)
                handler.postDelayed(scanTimeout, SCAN_DURATION_LIMIT_TIMEOUT.toLong())
                return true
            }
        }
        return false
    }

    fun Stop() {
        eLog.DEBUG(TAG, "[StopBT]")
        // The timeout is removed first so it cannot fire after a manual stop.
        handler.removeCallbacks(scanTimeout)
        // A second Stop call finds the callback null and only removes the timeout again.
        if (null != searchCallback) bluetoothAdapter.getBluetoothLeScanner().stopScan(searchCallback)
        searchCallback = null
    }
}
