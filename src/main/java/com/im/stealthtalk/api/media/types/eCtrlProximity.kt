/*
 * Turns the screen off while something is close to the proximity sensor, using a proximity
 * screen-off wake lock. Init creates the lock and registers this object as the sensor listener,
 * once. onSensorChanged acquires or releases the lock when the near state flips, and ignores
 * readings while a wired headset, the speakerphone or a Bluetooth SCO headset is in use. Done
 * releases a held lock and unregisters the listener. isProximityNear holds the last state acted
 * on, and callers can overwrite it.
 */
package com.im.stealthtalk.api.media.types

import android.annotation.SuppressLint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import java.lang.ref.WeakReference

/**
 * 接近照射功能控制类
 *
 * 距离感应器一般位于听筒附近
 */
class eCtrlProximity    : SensorEventListener
{
    @SuppressLint("InvalidWakeLockTag")
    private var proximityWakelock: PowerManager.WakeLock? = null

    // 是否已配置
    private var isProximityConfigure = false
    private var owner: WeakReference<eMediaService>? = null

    private var isProximityNear = false

    constructor(_owner: eMediaService)
    {
        owner = WeakReference(_owner)
    }

    fun Init()
    {
        eLog.DEBUG(TAG, "[Init]")

        // If the device has no proximity sensor, the flag stays false, so a later Init tries
        // again.
        if (isProximityConfigure) return

        // 距离
        val sensorManager: SensorManager = eUtilsAppServices.SensorManager();
        val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        if (proximitySensor != null) {
            val powerManager: PowerManager = eUtilsAppServices.PowerManager();
            // The lock is only created here; it is acquired when a near reading arrives.
            proximityWakelock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, WAKELOCK_PROXIMITY)

            // 配置监测接口
            sensorManager.registerListener(this, proximitySensor, (SensorManager.SENSOR_DELAY_NORMAL))

            isProximityConfigure = true;
        }
    }

    fun Done()
    {
        eLog.DEBUG(TAG, "[SensorProximityDone]");

        // The lock is released only when it is held, because releasing a lock that is not held
        // throws.
        if (null != proximityWakelock)
        {
            if (proximityWakelock!!.isHeld) {
                proximityWakelock!!.release()
            }
        }

        val sensorManager : SensorManager = eUtilsAppServices.SensorManager()
        if (null != sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY))
        {
            sensorManager.unregisterListener(this)
        }

        // Clearing the flag lets a later Init register again and create a fresh lock.
        isProximityConfigure = false;
    }

    fun Release()
    {
        proximityWakelock!!.release()
    }

    // The next reading is compared against this value; for example, setting true makes a following
    // far reading take the release branch.
    fun IsProximityNear(isProximityNear: Boolean) {
        this.isProximityNear = isProximityNear
    }

    @SuppressLint("WakelockTimeout")
    override fun onSensorChanged(_event: SensorEvent)
    {
        eLog.DEBUG(TAG, "[onSensorChanged]");

        if (_event.sensor.type == Sensor.TYPE_PROXIMITY)
        {
            eLog.DEBUG(TAG, "[onSensorChanged] isBluetoothConnected/${owner!!.get()?.HeadsetControl()?.IsBluetoothHeadsetConnected()} isScoOn/${eUtilsAppServices.AudioManager().isBluetoothScoOn}");
            // An early return leaves the stored state unchanged, so after returning to the
            // earpiece only a reading that differs from it has any effect.
            if (owner!!.get()?.HeadsetControl()?.IsHeadsetPlugged() == true
                || eUtilsAppServices.AudioManager().isSpeakerphoneOn
                || ((owner!!.get()?.HeadsetControl()?.IsBluetoothHeadsetConnected() == true) && eUtilsAppServices.AudioManager().isBluetoothScoOn)) {
                return
            }

            // 以传感器最大量程与 3.0 中较小者作为"靠近"的阈值
            val absValue = 3.0.toFloat();
            val near: Boolean
            val maximumRange = _event.sensor.maximumRange;
            near = if (maximumRange < absValue) {
                (_event.values[0]) < maximumRange
            } else {
                (_event.values[0]) < absValue
            };

            eLog.DEBUG(TAG, "[onSensorChanged] isProximityNear/$isProximityNear, newIsNear/${near}");

            // Acting only on transitions keeps repeated near readings from stacking acquires on
            // the lock.
            if (near != isProximityNear) {
                eLog.DEBUG(TAG, "proximity now is near/$near");
                isProximityNear = near

                if (near) {
                    proximityWakelock?.acquire();
                } else {
                    // This flag keeps the screen off until the sensor reports that the object has
                    // moved away.
                    proximityWakelock?.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
                }
            }
        }
    }

    // True while the screen-off lock is active.
    fun IsHeld(): Boolean = (proximityWakelock?.isHeld == true)

    override fun onAccuracyChanged(_sensor: Sensor, accuracy: Int) = Unit

    companion object {
        private const val TAG = "eCtrlProximity"
        /**
         * This tag names the wake lock when the system lists it.
         */
        private const val WAKELOCK_PROXIMITY = "com.app.stealthtalk:call.proximity";
    }
}
