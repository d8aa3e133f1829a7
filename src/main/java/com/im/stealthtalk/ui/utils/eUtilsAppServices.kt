/*
 * Holds one long-lived handle for each of sixteen platform services, all fetched together from the
 * application context. Init must run once before any accessor, because every field is lateinit and
 * reading one first throws UninitializedPropertyAccessException. After that, the accessors only
 * return the cached handles, so callers share the same instances instead of looking services up on
 * each call.
 */
package com.im.stealthtalk.ui.utils

import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.bluetooth.BluetoothManager
import android.content.ClipboardManager
import android.content.Context
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.app.NotificationManagerCompat

import com.im.stealthtalk.eApplication

/**
 * As a Kotlin object there is one instance per process, so the cached handles live as long as the
 * app process does.
 */
object eUtilsAppServices {

    /**
     * Each field is assigned only in Init; until then it is unset and any read of it throws.
     */
    private lateinit var inputMethodService : InputMethodManager
    private lateinit var clipboardManager   : ClipboardManager
    private lateinit var powerManager       : PowerManager
    private lateinit var vibrator           : Vibrator
    private lateinit var audioManager       : AudioManager
    private lateinit var cameraManager      : CameraManager
    private lateinit var windowManager      : WindowManager
    private lateinit var telephonyManager   : TelephonyManager
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var alarmManager       : AlarmManager
    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var bluetoothManager   : BluetoothManager
    private lateinit var locationManager    : LocationManager
    private lateinit var keyguardManager    : KeyguardManager
    private lateinit var sensorManager      : SensorManager
    private lateinit var downloadManager    : DownloadManager

    /**
     * Looks up every service through the application context rather than an activity, so the
     * cached handles never keep a screen alive. Calling it again reassigns all fields with fresh
     * lookups.
     */
    fun Init() {
        // eApplication.Instance() must already return the application when this runs, so Init has
        // to be called after the application object exists.
        with(eApplication.Instance().applicationContext) {
            // Each cast is to a non-null type, so a lookup that returns null makes the cast throw,
            // and every field after that one stays unassigned.
            clipboardManager    = getSystemService(Context.CLIPBOARD_SERVICE  ) as ClipboardManager
            telephonyManager    = getSystemService(Context.TELEPHONY_SERVICE  ) as TelephonyManager
            inputMethodService  = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            powerManager        = getSystemService(Context.POWER_SERVICE      ) as PowerManager
            vibrator            = getSystemService(Context.VIBRATOR_SERVICE   ) as Vibrator
            audioManager        = getSystemService(Context.AUDIO_SERVICE      ) as AudioManager
            cameraManager       = getSystemService(Context.CAMERA_SERVICE     ) as CameraManager
            windowManager       = getSystemService(Context.WINDOW_SERVICE     ) as WindowManager
            // The notification handle is built by the compat wrapper around this context instead
            // of being cast from a getSystemService lookup.
            notificationManager = NotificationManagerCompat.from(this)
            alarmManager        = getSystemService(Context.ALARM_SERVICE      ) as AlarmManager
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            bluetoothManager    = getSystemService(Context.BLUETOOTH_SERVICE  ) as BluetoothManager
            locationManager     = getSystemService(Context.LOCATION_SERVICE   ) as LocationManager
            keyguardManager     = getSystemService(Context.KEYGUARD_SERVICE   ) as KeyguardManager
            sensorManager       = getSystemService(Context.SENSOR_SERVICE     ) as SensorManager
            downloadManager     = getSystemService(Context.DOWNLOAD_SERVICE   ) as DownloadManager
        }

    }

    /**
     * Every accessor returns the field set in Init without a new lookup; called before Init, it
     * throws UninitializedPropertyAccessException.
     */
    fun InputMethodService()  : InputMethodManager   = inputMethodService
    fun ClipboardManager()    : ClipboardManager     = clipboardManager
    fun PowerManager()        : PowerManager         = powerManager
    fun Vibrator()            : Vibrator             = vibrator
    fun AudioManager()        : AudioManager         = audioManager
    fun CameraManager()       : CameraManager        = cameraManager
    fun WindowManager()       : WindowManager        = windowManager
    fun TelephonyManager()    : TelephonyManager     = telephonyManager
    /**
     * Returns the compat wrapper, not the platform NotificationManager.
     */
    fun NotificationManager() : NotificationManagerCompat = notificationManager
    fun AlarmManager()        : AlarmManager         = alarmManager
    fun ConnectivityManager() : ConnectivityManager  = connectivityManager
    fun BluetoothManager()    : BluetoothManager     = bluetoothManager
    fun LocationManager()     : LocationManager      = locationManager
    fun KeyguardManager()     : KeyguardManager      = keyguardManager
    fun SensorManager()       : SensorManager        = sensorManager
    fun DownloadManager()     : DownloadManager      = downloadManager
}
