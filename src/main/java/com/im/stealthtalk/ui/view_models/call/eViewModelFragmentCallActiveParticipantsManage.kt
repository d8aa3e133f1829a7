/*
 * Builds the display list of participants in the current call, publishes it through live data, and
 * reports whether one more participant may be added. Init must run first. It captures the current
 * call and the participant limit, then builds the list once. Until then the call is null, and
 * participant events do nothing. Each participant list event rebuilds the whole list from the
 * call's participants.
 */
package com.im.stealthtalk.ui.view_models.call

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.call_control.types.eCall
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.items.call.eCallActiveParticipantItem
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentCallActiveParticipantsManage : eViewModel() {

    companion object {
        private const val TAG = "eViewModelFragmentCallActiveParticipantsManage"
    }

    private var call: eCall? = null

    private val participantsLiveData = eMutableLiveData<List<eCallActiveParticipantItem>?>(null)
    /**
     * Both counts stay -1 until Init and the first rebuild set them. With both at -1,
     * IsPossibleToAddNewParticipant checks -1 < -2 and returns false.
     */
    private var usersCountMax = -1
    private var participantsCount = -1

    fun ObserveParticipants(_owner: LifecycleOwner, _observer: Observer<List<eCallActiveParticipantItem>?>) {
        participantsLiveData.observe(_owner, _observer)
    }

    fun Init() {
        eLog.DEBUG(TAG, "[Init]")
        if (!eCore.IsInitialized() || !eCore.Get().CallControl().HasCall())
            return
        eLog.DEBUG(TAG, "[Init] has call")
        call = eCore.Get().CallControl().CallCurrent()
        usersCountMax = eCore.Get().AccountsCtrl().MaxCallParticipants()
        OnParticipantsUpdate()
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // participant list events
            501,
            502,
            503 -> OnParticipantsUpdate()
        }
    }

    private fun OnParticipantsUpdate() {
        eLog.DEBUG(TAG, "[OnParticipantsUpdate]")
        call?.let { call ->
            val participants = mutableListOf<eCallActiveParticipantItem>()
            participantsCount = call.Participants().size
            for (participant in call.Participants()) {
                // The name is the first name, with the last name added after a space when both are
                // non-empty. For example, "Ann" and "Lee" give "Ann Lee". A lone non-empty last
                // name is used by itself.
                var name = if (participant.firstName?.isNotEmpty() == true) {
                    participant.firstName.toString()
                } else {
                    null
                }
                participant.lastName?.let {
                    if (it.isNotEmpty()) {
                        name = if (name == null) it.toString() else name + " " + it
                    }
                }
                // If both names are missing or empty, the address book's full name is used. If
                // there is no record or no full name, the localized empty-name text is used.
                if (name.isNullOrEmpty()) {
                    // fall back to the address book name
                    val record = eCore.Get().AddressBookControl().Records().FindByUidTRI(participant.uidTRI)
                    name = record?.FullName()?.toString()
                        ?: eLocalizationControl.Get("call_active_participant_name_empty")
                }
                eLog.DEBUG(TAG, "[OnParticipantsUpdate] isOnlineByMedia/${participant.isOnlineByMedia}, isOnlineBySignaling/${participant.isOnlineBySignaling}")
                // Attaching takes precedence. Otherwise a participant is active only when online
                // by both media and signaling, and any other mix shows as reconnecting.
                val status = eLocalizationControl.Get(
                    if (participant.isAttaching) {
                        "call_active_participant_status_attaching"
                    } else if (participant.isOnlineByMedia && participant.isOnlineBySignaling) {
                        "call_active_participant_status_active"
                    } else {
                        "call_active_participant_status_reconnecting"
                    }
                )
                eLog.DEBUG(TAG, "[OnParticipantsUpdate] add participant [${participant.uidTRI}] ${name} - $status, logo/${participant.logo?.size}")
                // The user mode comes from the address book record, and defaults to BLOCKED when
                // the participant has no record.
                participants.add(
                    eCallActiveParticipantItem(
                        participant.uidTRI,
                        name,
                        participant.logo,
                        status,
                        eCore.Get().AddressBookControl().Records().FindByUidTRI(participant.uidTRI)?.UserMode() ?: eUserMode.BLOCKED
                    )
                )
            }
            // Publishes a freshly built list on every update, replacing the previous one.
            participantsLiveData.value = participants
        }
    }

    fun IsPossibleToAddNewParticipant(): Boolean {
        // Adding is allowed while the count is below the maximum minus one. For example, a maximum
        // of 5 allows adding at counts 0 to 3 and refuses at 4.
        return participantsCount < (usersCountMax - 1)
    }
}
