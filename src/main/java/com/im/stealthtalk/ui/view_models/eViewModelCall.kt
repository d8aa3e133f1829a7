/*
 * Mirrors the current call and its audio settings into live data for the call screen. Init seeds
 * the state from the call control once and returns false when there is no call. After that,
 * OnEvent routes numeric event IDs to handlers that re-read the call or media control and update
 * the private fields and their live data together. The UI acts through Accept, Reject, Cancel and
 * the toggles, which only forward to the call or media control; the resulting changes come back as
 * events. The participants list is a single shared instance, exposed both directly and through its
 * live data.
 */
package com.im.stealthtalk.ui.view_models

import com.im.stealthtalk.api.controls.call_control.enums.eCallState
import com.im.stealthtalk.api.controls.call_control.types.eCallParticipant
import com.im.stealthtalk.api.media.enums.eVoiceDirection
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.call.eEventCallActionConnectionStateUpdate
import com.im.stealthtalk.events.call.eEventCallActiveDebugInfo
import com.im.stealthtalk.events.call.eEventCallStateUpdate
import com.im.stealthtalk.events.call.eEventMediaBluetoothStateUpdate
import com.im.stealthtalk.events.call.eEventMediaSpeakerSwitched
import com.im.stealthtalk.events.call.eEventMediaVoiceMuteSwitched
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent

import java.util.Locale

@Suppress("UNCHECKED_CAST")

open class eViewModelCall : eViewModel()
{
	companion object
	{
		private const val LOG_TAG = "eViewModelCall"
	}

	/**
	 * With no call, nothing is touched and every field keeps its default. CallStateUpdate
	 * publishes here only when the call state differs from the IDLE start value.
	 */
	open fun Init() : Boolean
	{
		eLog.DEBUG(LOG_TAG, "[Init]")

		if(eCore.Get().CallControl().HasCall() == false)
			return false

		val call = eCore.Get().CallControl().CallCurrent()
		isCallSecure = call.IsSecure()
		canBeManaged = call.IsActive()
		callStartTime = eCore.Get().CallControl().CallCurrent().CallStartTime()
		ParticipantsUpdate(call.Participants())
		CallStateUpdate(call.State())
		MuteStateUpdate(eCore.Get().MediaControl()?.IsVoiceMuted() == true)
		// Skipped entirely when there is no media control. An incoming call forces SPEAKER;
		// otherwise the stored direction, NORMAL at first, is both published and applied. Audio
		// options start available only when the media control already routes to a Bluetooth
		// headset.
		eCore.Get().MediaControl()?.let {
			if (call.State() == eCallState.INCOMING) { voiceDirection = eVoiceDirection.SPEAKER }
			voiceDirectionLiveData.setValue(voiceDirection)
			it.SpeakerphoneToggle(voiceDirection)
			isAudioOptionsAvailableMutableLiveData.setValue(it.VoiceDirection() == eVoiceDirection.BLUETOOTH_HEADSET)
		}
		return true
	}

	fun Accept()
	{
		eLog.DEBUG(LOG_TAG, "[Accept]")
		eCore.Get().CallControl().CallInAccept()
	}

	fun Reject()
	{
		eLog.DEBUG(LOG_TAG, "[Reject]")
		eCore.Get().CallControl().CallStop()
	}

	fun Cancel()
	{
		eLog.DEBUG(LOG_TAG, "[Cancel]")
		eCore.Get().CallControl().CallStop()
	}

	fun MuteToggle()
	{
		eCore.Get().MediaControl()?.run { VoiceMuteToggle() }
	}

	fun SpeakerToggle()
	{
		eCore.Get().MediaControl()?.run { SpeakerphoneToggle() }
	}

	/**
	 * The flag is set before switching and is never cleared. It stops CallStateUpdate from
	 * resetting the output to NORMAL once an incoming call turns active.
	 */
	fun SpeakerToggle(_voiceDirection : eVoiceDirection)
	{
		isSpeakerToggled = true
		eCore.Get().MediaControl()?.run { SpeakerphoneToggle(_voiceDirection) }
	}

	fun AuthorizationRequestRejected()
	{
		eCore.Get().CallControl().CallStop()
	}

	/**
	 * Each routed ID is cast to the event type passed to its handler. IDs 501 to 503 carry no
	 * payload here: they all re-read the participant list from the current call. Unlisted IDs go
	 * to the base class.
	 */
	override fun OnEvent(_event : eEvent)
	{
		when(_event.ID())
		{
			500 -> OnCallStateUpdate(_event.Cast<eEventCallStateUpdate>())
			501 -> OnParticipantsUpdate()
			502 -> OnParticipantsUpdate()
			503 -> OnParticipantsUpdate()
			504 -> OnDebugInfo(_event.Cast<eEventCallActiveDebugInfo>())
			507 -> OnConnectionStateUpdate(_event.Cast<eEventCallActionConnectionStateUpdate>())
			1100 -> OnVoiceMuteUpdate(_event.Cast<eEventMediaVoiceMuteSwitched>())
			1101 -> OnMediaOutputBitrateUpdate()
			1102 -> OnSpeakerUpdate(_event.Cast<eEventMediaSpeakerSwitched>())
			1103 -> OnBluetoothStateUpdate(_event.Cast<eEventMediaBluetoothStateUpdate>())
			else -> super.OnEvent(_event)
		}
	}

	/**
	 * Delivered as a one-shot event with a null payload, after the base class has handled it.
	 */
	override fun OnEventLobbyStateUpdate()
	{
		super.OnEventLobbyStateUpdate()

		lobbyStateLiveData.SendEvent(null)
	}

	protected open fun OnCallStateUpdate(_event : eEventCallStateUpdate)
	{
		CallStateUpdate(_event.getCallState())
	}

	private fun OnParticipantsUpdate()
	{
		if(eCore.Get().CallControl().HasCall())
			ParticipantsUpdate(eCore.Get().CallControl().CallCurrent().Participants())
	}

	private fun OnConnectionStateUpdate(_update: eEventCallActionConnectionStateUpdate)
	{
		callReconnectingLiveData.setValue(!_update.isOnline)
	}

	/**
	 * Ignored until participants are known and a call exists. The text uses the default locale, so
	 * the decimal separator can vary; a percLost of 12.37 renders as 12.4 with one decimal. Stats
	 * whose uidTRI matches the first participant go to the partner stream, and all others to the
	 * participant stream.
	 */
	private fun OnDebugInfo(_debug_info : eEventCallActiveDebugInfo)
	{
		if(participants.isEmpty() || eCore.Get().CallControl().HasCall() == false)
			return

		val txt = String.format(Locale.getDefault(), "id:%d l:%.1f%% s:%.1f%% d:%.1f%% jo:%dms jl:%d jf:%d jm:%d",
			eCore.Get().CallControl().CallCurrent().CallId(),
			_debug_info.percLost,
			_debug_info.percSkipped,
			_debug_info.percDropped,
			_debug_info.offset,
			_debug_info.lockCount,
			_debug_info.filled,
			_debug_info.mode)

		if(participants.first().uidTRI == _debug_info.uidTRI)
			debugInfoPartnerLiveData.setValue(txt)
		else
			debugInfoParticipantLiveData.setValue(txt)
	}

	private fun OnVoiceMuteUpdate(event:eEventMediaVoiceMuteSwitched)
	{
		MuteStateUpdate((event.getOn()))
	}

	private fun OnSpeakerUpdate(event: eEventMediaSpeakerSwitched)
	{
		SpeakerModeUpdate(event.voiceDirection)
	}

	/**
	 * Publishes null when there is no media control.
	 */
	private fun OnMediaOutputBitrateUpdate()
	{
		outputBitrateLiveData.setValue(eCore.Get().MediaControl()?.Bitrate())
	}

	private fun OnBluetoothStateUpdate(event: eEventMediaBluetoothStateUpdate)
	{
		// States 1 and 2 make audio options available, 0 and 3 don't; others leave it unchanged
		when (event.state)
		{
			0,
			3 ->
				isAudioOptionsAvailableMutableLiveData.setValue(false)

			1,
			2 ->
				isAudioOptionsAvailableMutableLiveData.setValue(true)
		}
	}

	/**
	 * Acts only on a real change while a call exists. For example, INCOMING followed by
	 * INCOMING_ACTIVE, with no manual speaker choice, refreshes canBeManaged, switches output to
	 * NORMAL and publishes INCOMING_ACTIVE. Entering OUTGOING or INCOMING refreshes the start
	 * time. STOPPED becomes STOPPED_BACKGROUND when no observer is active. An unchanged update
	 * while waiting in ACCEPT_WAIT_AUTH calls Update on the live data instead of setting a value.
	 */
	private fun CallStateUpdate(callState: eCallState)
	{
		eLog.DEBUG(LOG_TAG, "[CallStateUpdate] " + this.callState + " => " + callState)

		if (this.callState != callState && eCore.Get().CallControl().HasCall() == true)
		{
			this.callState = callState
			if(this.callState == eCallState.OUTGOING_ACTIVE || this.callState == eCallState.INCOMING_ACTIVE)
			{
				canBeManaged = eCore.Get().CallControl().CallCurrent().IsActive()
				if(this.callState == eCallState.INCOMING_ACTIVE && !isSpeakerToggled)
				{
					eCore.Get().MediaControl()?.SpeakerphoneToggle(eVoiceDirection.NORMAL)
				}
			}

			if(this.callState == eCallState.OUTGOING || this.callState == eCallState.INCOMING)
				callStartTime = eCore.Get().CallControl().CallCurrent().CallStartTime()

			if(this.callState == eCallState.STOPPED)
			{
				if(callStateLiveData.hasActiveObservers())
					callStateLiveData.setValue(eCallState.STOPPED)
				else
					callStateLiveData.setValue(eCallState.STOPPED_BACKGROUND)
			}
			else
				callStateLiveData.setValue(this.callState)
		}
		else if(this.callState == eCallState.ACCEPT_WAIT_AUTH)
			callStateLiveData.Update()
	}

	/**
	 * The same list object is cleared, refilled and set again. Anyone holding Participants() sees
	 * the new contents.
	 */
	private fun ParticipantsUpdate(_participants: List<eCallParticipant>)
	{
		participants.clear()
		participants.addAll(_participants)
		eLog.DEBUG(LOG_TAG, "[ParticipantsUpdate] participants size is ${participants.size}")
		participantsLiveData.setValue(participants)
	}

	private fun MuteStateUpdate(_is_mute_on : Boolean)
	{
		eLog.DEBUG(LOG_TAG, "[MuteStateUpdate] $isMuteOn => $_is_mute_on")

		isMuteOn = _is_mute_on
		isMuteOnLiveData.setValue(_is_mute_on)
	}

	private fun SpeakerModeUpdate(_voice_direction : eVoiceDirection)
	{
		eLog.DEBUG(LOG_TAG, "[SpeakerModeUpdate] $voiceDirection => $_voice_direction")

		voiceDirection = _voice_direction
		voiceDirectionLiveData.setValue(_voice_direction)
	}

	/**
	 * Throws on an empty list, whereas Partner returns null in that case; both use the first
	 * participant.
	 */
	fun PartnerUidTRI() = participants[0].uidTRI
	fun Partner() = if(participants.isEmpty()) null
					else eCore.Get().AddressBookControl().Records().FindByUidTRI(participants[0].uidTRI)
	/**
	 * Returns 0 when there is no call or the call has stopped.
	 */
	fun CallActiveTimeStart() : Long
	{
		return if ((eCore.Get().CallControl().HasCall() == false) || (eCore.Get().CallControl().CallCurrent().State() == eCallState.STOPPED)) { 0L }
			   else { eCore.Get().CallControl().CallCurrent().CallActiveTimeStart() }
	}

	private var callStartTime : Long = 0L
	private var canBeManaged : Boolean = false
	private var isCallSecure : Boolean = false
	private var isMuteOn : Boolean = false
	private var isSpeakerToggled : Boolean = false
	private var callState = eCallState.IDLE
	/**
	 * Each live data is seeded from its field's start value, so observers first receive IDLE,
	 * false, NORMAL and an empty list.
	 */
	private val callStateLiveData = eMutableLiveData(callState)
	private val participants = mutableListOf<eCallParticipant>()
	private val participantsLiveData = eMutableLiveData(participants)
	private val participantToUpdate = eMutableLiveData<Int>()
	private val isMuteOnLiveData = eMutableLiveData(isMuteOn)
	private var voiceDirection = eVoiceDirection.NORMAL
	private val voiceDirectionLiveData = eMutableLiveData(voiceDirection)
	private val debugInfoPartnerLiveData = eMutableLiveData<String>()
	private val debugInfoParticipantLiveData = eMutableLiveData<String>()
	private val outputBitrateLiveData = eMutableLiveData<Int>()
	private val lobbyStateLiveData = eUiSafeEvent<Void>()
	private val callReconnectingLiveData = eMutableLiveData(false)
	private val isAudioOptionsAvailableMutableLiveData = eMutableLiveData(false)

	fun IsOffline() : Boolean { return eCore.Get().OfflineWorkControl().IsOffline() }
	fun CallState() : eCallState{ return callState }
	fun IsCallSecure() : Boolean { return isCallSecure }
	/**
	 * A single participant gives false; two or more give true.
	 */
	fun IsGroup() : Boolean { return participants.size >= 2 }
	fun CallStartTime() : Long { return callStartTime }
	fun CanBeManaged() : Boolean { return canBeManaged }
	fun Participants() = participants
	/**
	 * The cast holds while the live data keeps its seeded false or the Boolean set by
	 * OnConnectionStateUpdate, which stores true when the connection reports offline.
	 */
	fun IsReconnecting() : Boolean { return callReconnectingLiveData.value as Boolean }
	fun CallStateLiveData() = callStateLiveData
	fun ParticipantsLiveData() = participantsLiveData
	fun MuteOnLiveData() = isMuteOnLiveData
	fun VoiceDirectionLiveData() = voiceDirectionLiveData
	fun ParticipantToUpdateLiveData() = participantToUpdate
	fun DebugInfoPartnerLiveData() = debugInfoPartnerLiveData
	fun DebugInfoParticipantLiveData() = debugInfoParticipantLiveData
	fun OutputBitrateLiveData() = outputBitrateLiveData
	fun CallReconnectingLiveData() = callReconnectingLiveData
	fun IsAudioOptionsAvailableLiveData() = isAudioOptionsAvailableMutableLiveData
	fun GetLobbyStateLiveData() = lobbyStateLiveData
}
