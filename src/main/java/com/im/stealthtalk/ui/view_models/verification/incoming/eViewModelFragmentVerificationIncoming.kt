/*
 * Drives the incoming verification screen from the active verification and the lobby connection.
 * Init stores the active verification, binds its partner when there is one, and seeds the state
 * from the verification's current state. Updates for the same verification id move the state to
 * WAITING on INCOMING. On ACCEPT_WAIT_AUTHORIZATION they move it to ACCEPTING when the lobby is
 * online, or else to ACCEPTING_WAIT_CONNECTION. A later lobby update that reports an established
 * connection promotes the waiting state to ACCEPTING, and every lobby update also fires the lobby
 * event.
 */
package com.im.stealthtalk.ui.view_models.verification.incoming

import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationState
import com.im.stealthtalk.api.controls.verification_control.types.eVerification
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.verification.eEventVerificationStateUpdate
import com.im.stealthtalk.ui.view_models.eViewModelABRecord
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent

@Suppress("SameParameterValue")
class eViewModelFragmentVerificationIncoming : eViewModelABRecord() {

    enum class eState {
        OPEN,
        WAITING,
        ACCEPTING_WAIT_CONNECTION,
        ACCEPTING
    }

    /**
     * lateinit, so Accept and Reject throw UninitializedPropertyAccessException if called without
     * a successful Init.
     */
    private lateinit var verification : eVerification

    private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData(eState.OPEN)

    /**
     * Carries no payload; it only signals that the lobby state changed.
     */
    private val lobbyStateLiveData = eUiSafeEvent<Void>()

    fun Init(): Boolean {

        if (eCore.Get().VerificationControl().HasActiveVerification()) {
            verification = eCore.Get().VerificationControl().Verification()
        }

        if (::verification.isInitialized) {

            // A null partner is allowed here; Init then binds no record but still succeeds.
            verification.Partner()?.let {

                SetABRecord(it.Uid())
            }

            VerificationStateUpdate(verification.State())

            return true
        } else eLog.ERROR("eViewModelVerificationIncoming", "[Init] failed")

        return false
    }

    fun Accept() {
        verification.Accept()
    }

    fun Reject() {
        verification.Reject()
    }

    override fun OnEvent(_event: eEvent) {

        when(_event.ID()){

            // verification state update
            902 -> OnVerificationStateUpdate(_event.Cast())

            else -> super.OnEvent(_event)
        }
    }

    override fun OnEventLobbyStateUpdate() {
        super.OnEventLobbyStateUpdate()

        // The promotion happens only from ACCEPTING_WAIT_CONNECTION. For example, if the state is
        // WAITING when the connection is established, it stays WAITING.
        if (eCore.Get().LobbyControl().LobbyState() == eLobbyState.CONNECTION_ESTABLISHED &&
            stateLiveData.value == eState.ACCEPTING_WAIT_CONNECTION) {

            stateLiveData.value = eState.ACCEPTING
        }

        // Sent on every lobby update, whether or not the state changed above.
        lobbyStateLiveData.SendEvent(null)
    }

    private fun OnVerificationStateUpdate(_event: eEventVerificationStateUpdate) {

        eLog.DEBUG("eViewModelVerificationIncoming", "[OnVerificationStateUpdate] state${_event.state}")

        if (IsCurrentVerification(_event.id)) {

            VerificationStateUpdate(_event.state)
        }
    }

    private fun VerificationStateUpdate(_state: eVerificationState) {

        eLog.DEBUG("eViewModelVerificationIncoming", "[VerificationStateUpdate] state${_state}")

        when (_state) {

            eVerificationState.INCOMING -> stateLiveData.value = eState.WAITING

            eVerificationState.ACCEPT_WAIT_AUTHORIZATION -> {

                if (eCore.Get().LobbyControl().IsOnline()) {

                    stateLiveData.value = eState.ACCEPTING
                } else {

                    stateLiveData.value = eState.ACCEPTING_WAIT_CONNECTION
                }
            }

            else -> { }
        }
    }

    /**
     * Returns false before Init instead of touching the uninitialized lateinit, so early events
     * are ignored rather than throwing.
     */
    private fun IsCurrentVerification(_id: Int) : Boolean {
        if (::verification.isInitialized) {

            return verification.Id() == _id
        }
        return false
    }

    fun GetStateLiveData() : eMutableLiveData<eState> = stateLiveData

    fun GetLobbyStateLiveData() = lobbyStateLiveData

    companion object
}
