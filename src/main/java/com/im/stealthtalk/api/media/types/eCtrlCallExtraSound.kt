/*
 * Plays short in-call sound effects through a single-stream SoundPool with voice-communication
 * attributes. Init loads seven raw resources and keeps their sample ids; callers name sounds by
 * eCallExtraSoundsId, which EnumToSoundPoolId and SoundPoolIdToEnum translate both ways. Starting
 * a sound first stops the current stream. If play returns 0 because the sample has not finished
 * loading, the sound is remembered and replayed from the load-complete listener. Participant and
 * connection events pick which sound to play. Init must precede playback, and Done releases the
 * pool.
 */
package com.im.stealthtalk.api.media.types

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool

import com.im.stealthtalk.R
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.api.media.enums.eCallExtraSoundsId
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.utils.eUtilsConst

import java.lang.ref.WeakReference

/**
 * Plays in-call sounds such as ring back, group call extras, etc.
 */

class eCtrlCallExtraSound(_owner: eMediaService)
{
	private var soundPool: SoundPool? = null
	/**
	 * Sample ids returned by load; -1 until Init loads them.
	 */
	private var soundPoolIdCallOutgoing = -1
	private var soundPoolIdCallGroupStart = -1
	private var soundPoolIdCallActiveEnd = -1
	private var soundPoolIdCallGroupUserJoinFailed = -1
	private var soundPoolIdCallGroupUserJoinSucceeded = -1
	private var soundPoolIdCallGroupUserLeft = -1
	/**
	 * Stream id from play: -1 initially or with no pool, 0 after a failed play or a stop, positive
	 * while a stream is live.
	 */
	private var soundPoolIdCurrentPlaying = -1
	private var soundPoolIdConnectionLost = -1
	/**
	 * Sound whose play failed before its sample loaded; the load listener replays it when that
	 * sample's load completes.
	 */
	private var soundPoolIdWaitLoadForPlaying: eCallExtraSoundsId = eCallExtraSoundsId.UNDEFINED
	private var soundCurrentPlaying: eCallExtraSoundsId = eCallExtraSoundsId.UNDEFINED
	private var owner: WeakReference<eMediaService>

	fun Init(): Boolean
	{
		eLog.DEBUG(TAG, "[InCallSoundsInit]")

		val builder: SoundPool.Builder = SoundPool.Builder()
		val attrsBuilder: AudioAttributes.Builder = AudioAttributes.Builder()
		attrsBuilder.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
		attrsBuilder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
		attrsBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
		builder.setAudioAttributes(attrsBuilder.build())
		// With one stream the pool cannot mix sounds, and InCallSoundPlay also stops the current
		// stream explicitly.
		builder.setMaxStreams(1)
		soundPool = builder.build()

		if (soundPool != null)
		{
			// Loading is asynchronous, so plays issued right after Init can fail until the
			// listener fires; the owning service is passed as the Context.
			soundPoolIdCallOutgoing = soundPool!!.load(owner.get(), R.raw.call_outgoing, 1)

			soundPoolIdCallGroupStart = soundPool!!.load(owner.get(), R.raw.call_group_user_start, 1)
			soundPoolIdCallActiveEnd = soundPool!!.load(owner.get(), R.raw.call_active_end, 1)

			soundPoolIdCallGroupUserJoinFailed = soundPool!!.load(owner.get(), R.raw.call_group_user_join_failed, 1)
			soundPoolIdCallGroupUserJoinSucceeded = soundPool!!.load(owner.get(), R.raw.call_group_user_join_succeeded, 1)
			soundPoolIdCallGroupUserLeft = soundPool!!.load(owner.get(), R.raw.call_group_user_left, 1)
			soundPoolIdConnectionLost = soundPool!!.load(owner.get(), R.raw.call_connection_lost, 1)

			// Now wait for sounds loading and then play it.
			soundPool!!.setOnLoadCompleteListener { _pool, _sampleId, _status ->

				eLog.WARNING(TAG, "[SoundPool] setOnLoadCompleteListener complete _sampleId/$_sampleId, _status/$_status")

				val soundId = SoundPoolIdToEnum(_sampleId)
				if (soundPoolIdWaitLoadForPlaying == soundId)
					// On replay only outgoing ringing loops, so a waiting CONNECTION_LOST tone
					// plays once here instead of looping.
					InCallSoundPlay(soundId, soundId == eCallExtraSoundsId.OUTGOING_RINGING)
			}
		}

		eLog.DEBUG(TAG, "[InCallSoundsInit] exit with soundPoolIdCallOutgoing/$soundPoolIdCallOutgoing")
		// False is returned on every path, so the result cannot tell callers whether the pool was
		// built.
		return false
	}

	fun Done()
	{
		eLog.DEBUG(TAG, "[InCallSoundsDone]")
		if (soundPool != null) soundPool!!.release()
	}

	/**
	 * Despite its name, this removes the load listener so waiting sounds no longer start; it needs
	 * Init first because of the !! dereference.
	 */
	fun SetOnLoadCompleteListener()
	{
		soundPool!!.setOnLoadCompleteListener(null)
	}

	/**
	 * Attaching plays the group-start sound, otherwise the join-success sound; both play once,
	 * then the owner service is asked to run in the foreground.
	 */
	fun ParticipantAdd(_isAttaching: Boolean)
	{
		eLog.DEBUG(TAG, "[ParticipantAdd] _isAttaching/$_isAttaching")

		InCallSoundPlay(
			if (_isAttaching) eCallExtraSoundsId.INITIATE_GROUP_CALL
			else eCallExtraSoundsId.USER_JOIN_GROUP_CALL_SUCCESS, false)

		owner.get()?.StartForeground()
	}

	fun ParticipantRemove(_isAttaching: Boolean)
	{
		InCallSoundPlay(
			if (_isAttaching) eCallExtraSoundsId.USER_JOIN_GROUP_CALL_FAILED
			else eCallExtraSoundsId.USER_LEFT_GROUP_CALL, false)

		owner.get()?.StartForeground()
	}

	/**
	 * Going online stops whatever is playing, not only the lost tone; going offline starts the
	 * looping lost tone unless it is already playing.
	 */
	fun ConnectionStateUpdate(_isOnline: Boolean)
	{
		eLog.DEBUG(TAG, "[ConnectionStateUpdate] _isOnline/$_isOnline")
		if (_isOnline)
			InCallSoundStop()
		else
		{
			if (soundCurrentPlaying != eCallExtraSoundsId.CONNECTION_LOST)
				InCallSoundPlay(SoundPoolIdToEnum(soundPoolIdConnectionLost), true)
		}
	}

	// ----------------------------------------------------------------------

	fun InCallSoundPlay(_soundId: eCallExtraSoundsId, _loop: Boolean)
	{
		// UNDEFINED maps to -1, which the validity check is expected to reject.
		val internalSoundId = EnumToSoundPoolId(_soundId)

		eLog.DEBUG(TAG, "[InCallSoundPlay] internalSoundId/$internalSoundId")

		if (eUtilsConst.IsNotValidId(internalSoundId))
			return

		// Only positive stream ids are stopped; 0 and -1 both mean nothing is playing.
		if (soundPoolIdCurrentPlaying > 0)
		{
			eLog.DEBUG(TAG, "[InCallSoundPlay] stop before play/$soundPoolIdCurrentPlaying")
			soundPool?.stop(soundPoolIdCurrentPlaying)
		}

		// A loop value of -1 repeats until stopped and 0 plays once; priority 1 at rate 1.0, and a
		// null pool yields -1.
		soundPoolIdCurrentPlaying = soundPool?.play(internalSoundId, 1f, 1f, 1, if (_loop) -1 else 0, 1.0f) ?: -1
		soundCurrentPlaying = _soundId

		// SoundPool returns 0 when it cannot start, typically because the sample is still loading,
		// so the sound is queued for the load listener.
		if (soundPoolIdCurrentPlaying == 0)
		{
			eLog.ERROR(TAG, "[InCallSoundPlay] fail on play start internalSoundId/$internalSoundId")
			soundPoolIdWaitLoadForPlaying = _soundId
		}

		eLog.DEBUG(TAG, "[InCallSoundPlay] now playing/$soundPoolIdCurrentPlaying")
	}

	fun InCallSoundStop()
	{
		eLog.DEBUG(TAG, "[InCallSoundStop] soundPoolIdCurrentPlaying/$soundPoolIdCurrentPlaying")

		// Resetting to UNDEFINED lets ConnectionStateUpdate start the lost tone again on the next
		// offline event.
		if (soundPoolIdCurrentPlaying != 0)
		{
			soundPool?.stop(soundPoolIdCurrentPlaying)
			soundPoolIdCurrentPlaying = 0
			soundCurrentPlaying = eCallExtraSoundsId.UNDEFINED
		}
	}

	// ----------------------------------------------------------------------

	private fun SoundPoolIdToEnum(_soundId: Int): eCallExtraSoundsId
	{
		// Branches are tried in order, so if two fields hold the same id the first listed wins; an
		// unknown id gives UNDEFINED.
		return when (_soundId)
		{
			soundPoolIdCallActiveEnd           -> eCallExtraSoundsId.CALL_END

			soundPoolIdCallGroupStart          -> eCallExtraSoundsId.INITIATE_GROUP_CALL

			soundPoolIdCallGroupUserJoinFailed 	-> eCallExtraSoundsId.USER_JOIN_GROUP_CALL_FAILED
			soundPoolIdCallGroupUserJoinSucceeded  	-> eCallExtraSoundsId.USER_JOIN_GROUP_CALL_SUCCESS
			soundPoolIdCallGroupUserLeft 		-> eCallExtraSoundsId.USER_LEFT_GROUP_CALL

			soundPoolIdCallOutgoing            -> eCallExtraSoundsId.OUTGOING_RINGING

			soundPoolIdConnectionLost 		-> eCallExtraSoundsId.CONNECTION_LOST

			else ->
				eCallExtraSoundsId.UNDEFINED
		}
	}

	/**
	 * UNDEFINED and any unlisted value map to -1.
	 */
	private fun EnumToSoundPoolId(_soundId: eCallExtraSoundsId): Int
	{
		return when (_soundId)
		{
			eCallExtraSoundsId.OUTGOING_RINGING 		-> soundPoolIdCallOutgoing

			eCallExtraSoundsId.INITIATE_GROUP_CALL 		-> soundPoolIdCallGroupStart

			eCallExtraSoundsId.CALL_END 			-> soundPoolIdCallActiveEnd

			eCallExtraSoundsId.USER_JOIN_GROUP_CALL_FAILED 		-> soundPoolIdCallGroupUserJoinFailed
			eCallExtraSoundsId.USER_JOIN_GROUP_CALL_SUCCESS 		-> soundPoolIdCallGroupUserJoinSucceeded
			eCallExtraSoundsId.USER_LEFT_GROUP_CALL 	-> soundPoolIdCallGroupUserLeft

			eCallExtraSoundsId.CONNECTION_LOST 		-> soundPoolIdConnectionLost

			else ->
				-1
		}
	}

	// ----------------------------------------------------------------------

	companion object
	{
		private const val TAG = "eCtrlCallExtraSound"
	}

	// ----------------------------------------------------------------------

	init
	{
		owner = WeakReference(_owner)
	}
}
