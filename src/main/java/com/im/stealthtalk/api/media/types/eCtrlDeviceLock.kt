/*
 * Keeps the CPU running during a call with a partial wake lock that has no timeout. Lock creates
 * and acquires a new lock on each call, and Unlock releases the most recent one if it is still
 * held.
 */
package com.im.stealthtalk.api.media.types

import android.annotation.SuppressLint
import android.os.PowerManager

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsAppServices

class eCtrlDeviceLock
{
	private var deviceWakelock: PowerManager.WakeLock? = null

	@SuppressLint("WakelockTimeout")
	fun Lock()
	{
		eLog.DEBUG(TAG, "[DeviceLock]")

		deviceWakelock = eUtilsAppServices.PowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.app.stealthtalk:wake_lock.call")
		deviceWakelock?.acquire()
	}

	fun Unlock()
	{
		eLog.DEBUG(TAG, "[DeviceUnlock]")

		if (deviceWakelock != null)
		{
			// Releasing an unheld wake lock throws, so the isHeld check makes repeated Unlock
			// calls harmless.
			if (deviceWakelock!!.isHeld)
				deviceWakelock!!.release()
		}
	}

	// ----------------------------------------------------------------------

	companion object
	{
		private const val TAG = "eCtrlDeviceLock"
	}
}
