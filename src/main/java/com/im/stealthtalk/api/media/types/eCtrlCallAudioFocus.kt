/*
 * Requests and releases Android audio focus for a call, with one request for voice communication
 * and a separate one for the ringtone. On API 26+ Init must run first, because it builds the
 * AudioFocusRequest objects that the request and release methods cast; older APIs use the
 * listener-based calls with STREAM_VOICE_CALL or STREAM_RING instead. Focus changes come back
 * through two listeners. Losing call focus stops the active call through eCore, and losing
 * ringtone focus stops the owner's incoming ringtone. Both losses clear the granted flag that
 * IsAudioFocusGranted reports.
 */
package com.im.stealthtalk.api.media.types

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler

import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsAppServices

import java.lang.ref.WeakReference

class eCtrlCallAudioFocus(_owner: eCall)
{
	/**
	 * Built only on API 26+ by Init and typed Any?; the request and release methods cast these
	 * fields, so calling them on API 26+ before Init throws on the null cast.
	 */
	private var audioFocusRequest: Any? = null
	private var audioFocusRequestRingtone: Any? = null
	/**
	 * Held weakly so this helper does not keep the call reachable; the ringtone listener does
	 * nothing once it has been collected.
	 */
	private var owner: WeakReference<eCall>
	/**
	 * Set only by AudioManagerConfigureForCall from the voice request; ringtone requests never set
	 * it, but either listener clears it on loss.
	 */
	private var isAudioFocusGranted = false

	fun Init()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			val requestBuilder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
			val attributesBuilder = AudioAttributes.Builder()
			attributesBuilder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
			requestBuilder.setAudioAttributes(attributesBuilder.build())
			// Handler() binds to the calling thread's Looper, so Init must run on a Looper thread,
			// and focus callbacks are delivered there.
			requestBuilder.setOnAudioFocusChangeListener(onFocusChangeListener, Handler())
			audioFocusRequest = requestBuilder.build()

			val requestBuilderRingtone = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
			val builderRingtone = AudioAttributes.Builder()
			builderRingtone.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
			requestBuilderRingtone.setAudioAttributes(builderRingtone.build())
			requestBuilderRingtone.setOnAudioFocusChangeListener(onFocusChangeListenerRingtone, Handler())
			audioFocusRequestRingtone = requestBuilderRingtone.build()
		}
	}

	/**
	 * Returns true only when focus is granted at once; any other result code, such as FAILED,
	 * yields false.
	 */
	fun AudioFocusRequest(_isForRingtone: Boolean): Boolean
	{
		eLog.DEBUG(TAG, "[AudioFocusRequest] _isForRingtone/$_isForRingtone")

		var res: Int

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			res = if (_isForRingtone)
			eUtilsAppServices
				.AudioManager()
				.requestAudioFocus(audioFocusRequestRingtone as AudioFocusRequest)
			else
				eUtilsAppServices
					.AudioManager()
					.requestAudioFocus(audioFocusRequest as AudioFocusRequest)
			eLog.DEBUG(TAG, "[AudioFocusRequest][O][${Build.VERSION.SDK_INT}] _isForRingtone/$_isForRingtone, result/$res")
		}
		else
		{
			res = if (_isForRingtone)
				eUtilsAppServices
					.AudioManager()
					.requestAudioFocus(onFocusChangeListenerRingtone, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN)
			else
				eUtilsAppServices
					.AudioManager()
					.requestAudioFocus(onFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
			eLog.DEBUG(TAG, "[AudioFocusRequestForEstablish][Pre O][${Build.VERSION.SDK_INT}] _isForRingtone/$_isForRingtone, result/$res")
		}

		return (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
	}

	/**
	 * Release must pass the same request object or listener that was used to request focus, which
	 * is why both paths reuse the fields; the result is only logged.
	 */
	fun AudioFocusAbandon(_isForRingtone: Boolean)
	{
		val res: Int

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			res = if (_isForRingtone)
			eUtilsAppServices
				.AudioManager()
				.abandonAudioFocusRequest(audioFocusRequestRingtone as AudioFocusRequest)
			else
				eUtilsAppServices
					.AudioManager()
					.abandonAudioFocusRequest(audioFocusRequest as AudioFocusRequest)
			eLog.DEBUG(TAG, "[AudioFocusAbandon][O][${Build.VERSION.SDK_INT}] _isForRingtone/$_isForRingtone, result/$res")
		}
		else
		{
			res = if (_isForRingtone)
				eUtilsAppServices
					.AudioManager()
					.abandonAudioFocus(onFocusChangeListenerRingtone)
			else
				eUtilsAppServices
					.AudioManager()
					.abandonAudioFocus(onFocusChangeListener)
			eLog.DEBUG(TAG, "[AudioFocusAbandon][Pre O][${Build.VERSION.SDK_INT}] _isForRingtone/$_isForRingtone, result/$res")
		}
	}

	fun AudioManagerConfigureForCall()
	{
		eLog.DEBUG(TAG, "[AudioManagerConfigureForCall]")

		eUtilsAppServices.AudioManager()

		// Only the voice-call request is made here; a refusal is logged but the caller is not told
		// beyond IsAudioFocusGranted.
		isAudioFocusGranted = AudioFocusRequest(false)

		if (!isAudioFocusGranted)
			eLog.ERROR(TAG, "[AudioManagerConfigureForCall] failed")

		eLog.DEBUG(TAG, "[AudioManagerConfigureForCall] focus granted / $isAudioFocusGranted")
	}

	// -------------------------------------------------------------------------------------------------

	private val onFocusChangeListener = AudioManager.OnAudioFocusChangeListener()
	{ focusChange ->

		eLog.DEBUG(TAG, "[OnAudioFocusChange][Call] changed to $focusChange")

		// Ducking and regaining focus are ignored; permanent or transient loss ends the call
		// through the global core rather than the owner.
		when (focusChange)
        {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> { }
            AudioManager.AUDIOFOCUS_GAIN -> { }
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
            {
                isAudioFocusGranted = false

                eCore.Get()?.CallControl()?.CallStop()
            }
        }
    }

	private val onFocusChangeListenerRingtone = AudioManager.OnAudioFocusChangeListener()
	{ focusChange ->
		eLog.DEBUG(TAG, "[OnAudioFocusChange][Ringtone] changed to $focusChange")
		// Unlike the call listener, this one ignores transient loss, so a brief interruption
		// leaves the ringtone playing.
		when (focusChange)
		{
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT   ->
			{
			}
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK  ->
			{
			}
			AudioManager.AUDIOFOCUS_GAIN             ->
			{
			}
			AudioManager.AUDIOFOCUS_LOSS ->
			{
				// This clears the same flag the call request sets, so after a ringtone loss
				// IsAudioFocusGranted reports false even if call focus was granted earlier.
				isAudioFocusGranted = false
				owner.get()?.IncomingRingtoneStop()
			}
		}
	}

	// -------------------------------------------------------------------------------------------------

	fun IsAudioFocusGranted() : Boolean
	{
		return isAudioFocusGranted
	}

	// -------------------------------------------------------------------------------------------------

	companion object
	{
		private const val TAG = "eCtrlCallAudioFocus"
	}

	init
	{
		owner = WeakReference(_owner)
	}
}
