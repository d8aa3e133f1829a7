/*
 * Runs one call or verification as a foreground service. onCreate sets up the sound, headset,
 * proximity and wake controls and registers for events. Each onStartCommand refreshes the
 * foreground notification and may start the ringback. Establish switches from ringback to
 * microphone capture. Stop ends capture and then either lets the call-end sound play before
 * stopSelf or stops at once. onDestroy releases everything. Two flags, isEstablished and
 * isStopping, only ever go from false to true, and they gate which of these steps still run.
 */
package com.im.stealthtalk.api.media

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.im.stealthtalk.api.controls.notifications_control.notifications.eNotification
import com.im.stealthtalk.api.controls.notifications_control.notifications.verification.eNotificationVerificationCallActive
import com.im.stealthtalk.api.media.enums.eCallExtraSoundsId
import com.im.stealthtalk.api.media.types.eCtrlCallExtraSound
import com.im.stealthtalk.api.media.types.eCtrlDeviceLock
import com.im.stealthtalk.api.media.types.eCtrlHeadset
import com.im.stealthtalk.api.media.types.eCtrlMediaRecorder
import com.im.stealthtalk.api.media.types.eCtrlProximity
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.ui.utils.eUtilsUiThread

/**
 * Foreground service that runs for one call or verification: it keeps the device awake, shows the
 * call notification, plays the ringback and in-call sounds, handles the proximity sensor and
 * headsets, and records the microphone once the call is established.
 */
class eMediaService : Service(), eEventListener {

    /**
     * Each control is set up in onCreate and released in onDestroy. The media recorder is the
     * exception: it is created in Establish and destroyed in Stop or onDestroy.
     */
    private val extraSoundControl = eCtrlCallExtraSound(this)
    private val proximityControl = eCtrlProximity(this)
    private val headsetControl = eCtrlHeadset()
    private val deviceLockControl = eCtrlDeviceLock()
    private val mediaRecorderControl = eCtrlMediaRecorder()

    private var isEstablished = false
    private var isStopping = false

    override fun onCreate() {
        super.onCreate()
        eLog.DEBUG(TAG, "[onCreate]")
        // Instance() returns this service from here until onDestroy clears it.
        instance = this

        extraSoundControl.Init()
        headsetControl.Init()
        proximityControl.Init()
        deviceLockControl.Lock()
        eEventRouter.Register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent counts as an incoming call. isVerification is only logged.
        val isOutgoing = intent?.getBooleanExtra(EXTRA_CALL_IS_OUTGOING, false) == true
        val isVerification = intent?.getBooleanExtra(EXTRA_CALL_IS_VERIFICATION, false) == true
        eLog.DEBUG(TAG, "[onStartCommand] isOutgoing/$isOutgoing, isVerification/$isVerification")

        // Every start command refreshes the notification. If there is no call or verification, the
        // service stops itself.
        StartForeground()
        // After establishment or Stop, a repeated start command does not restart the ringback.
        if (isOutgoing && !isEstablished && !isStopping)
            extraSoundControl.InCallSoundPlay(eCallExtraSoundsId.OUTGOING_RINGING, true)
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        eLog.DEBUG(TAG, "[onDestroy]")
        // Unregistering first keeps OnEvent from running during teardown.
        eEventRouter.Unregister(this)
        mediaRecorderControl.MediaRecorderDestroy()
        extraSoundControl.Done()
        proximityControl.Done()
        headsetControl.Done()
        deviceLockControl.Unlock()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        instance = null
        super.onDestroy()
    }

    /**
     * The call or verification is connected: the ringback stops and the microphone starts.
     */
    fun Establish() {
        // Repeated calls do nothing, and calls made after Stop do nothing.
        if (isStopping || isEstablished)
            return
        eLog.DEBUG(TAG, "[Establish]")
        isEstablished = true
        extraSoundControl.InCallSoundStop()
        mediaRecorderControl.MediaRecorderCreate()
        // The notification is rebuilt to match the connected call.
        StartForeground()
    }

    /**
     * An established call ends with the call-end sound, so the service stays for STOP_DELAY_MS
     * first; Instance() keeps returning it until then, with IsStopping() true.
     */
    fun Stop() {
        if (isStopping)
            return
        eLog.DEBUG(TAG, "[Stop] isEstablished/$isEstablished")
        isStopping = true
        // Capture ends before either branch, whether or not the call was established.
        mediaRecorderControl.MediaRecorderDestroy()
        if (isEstablished) {
            extraSoundControl.InCallSoundPlay(eCallExtraSoundsId.CALL_END, false)
            // stopSelf runs on the UI thread 1000 ms later, and onDestroy follows it.
            eUtilsUiThread.PostDelayed({ stopSelf() }, STOP_DELAY_MS)
        } else {
            extraSoundControl.InCallSoundStop()
            stopSelf()
        }
    }

    fun IsStopping(): Boolean = isStopping

    fun ExtraSoundControl(): eCtrlCallExtraSound = extraSoundControl

    fun HeadsetControl(): eCtrlHeadset = headsetControl

    /**
     * Shows the notification of the current call or verification as the service's foreground
     * notification, replacing the previous one.
     */
    fun StartForeground() {
        val notification = CurrentNotification()
        if (notification == null) {
            eLog.ERROR(TAG, "[StartForeground] nothing to serve")
            stopSelf()
            return
        }

        // Stays 0 below Android Q, where no type is passed.
        var type = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            type = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
        // The microphone type is refused without RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            // On Android R with the permission granted, the type is PHONE_CALL or MICROPHONE
            // combined.
            type = type or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE

        // Each call uses the notification's own id, so a later call replaces the earlier
        // notification with the same id.
        ServiceCompat.startForeground(this, notification.NotificationId(), notification.build(), type)
    }

    override fun OnEvent(_event: eEvent) {
        // 500: call state update; the notification follows the call into its active state.
        if (_event.ID() == 500 && !isStopping) {
            val callControl = eCore.Get().CallControl()
            // HasCall is checked before CallCurrent is read.
            if (callControl.HasCall() && callControl.CallCurrent().IsActive())
                StartForeground()
        }
    }

    private fun CurrentNotification(): eNotification? {
        val core = eCore.Get()
        // A call takes precedence over an active verification.
        if (core.CallControl()?.HasCall() == true)
            return core.CallControl().CallCurrent().NotificationUpdate()
        if (core.VerificationControl().HasActiveVerification()) {
            val verification = core.VerificationControl().Verification()
            // In-person verifications have no notification of their own.
            return verification.NotificationUpdate() ?: eNotificationVerificationCallActive(verification)
        }
        // A null result makes StartForeground stop the service.
        return null
    }

    companion object {
        private const val TAG = "eMediaService"
        private const val EXTRA_CALL_IS_OUTGOING = "com.app.stealthtalk.media_service.call_is_outgoing"
        private const val EXTRA_CALL_IS_VERIFICATION = "com.app.stealthtalk.media_service.call_is_verification"
        private const val STOP_DELAY_MS = 1000L

        /**
         * Holds at most one service at a time: the most recently created one, until it is
         * destroyed.
         */
        private var instance: eMediaService? = null

        /**
         * Lets Java code call eMediaService.Instance() without going through Companion.
         */
        @JvmStatic
        fun Instance(): eMediaService? = instance
    }
}
