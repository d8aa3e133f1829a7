/*
 * Sends typing-started and typing-stopped states for one chat partner to the native core, using a
 * delayed cancel so a burst of keystrokes counts as one typing period. ChatAttach sets the partner
 * and registers for events. Each TypingStarted sends true only on the first call and re-arms the
 * delayed cancel. The cancel sends false and clears the typing state. TypingFinished and
 * ChatDetach run the cancel at once, and lobby state events either drop the state or resend it.
 */
package com.im.stealthtalk.api

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.address_book.eJNIEventABUserTypingStateUpdate
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId

class eTypingTracker : eEventListener
{
    private var isTyping: Boolean = false
    private var partnerUidTRI: Int = Int.INVALID_ID

    // Sends false only when a partner is set and the lobby is online, but always clears isTyping.
    private var typingCancelEventSender: Runnable = Runnable {
        if (partnerUidTRI.IsValidId() && eCore.Get().LobbyControl().IsOnline()) {
            if (!eCore.EventSend(eJNIEventABUserTypingStateUpdate(partnerUidTRI, false))) {
                eLog.ERROR("eTypingTracker", "[typingCancelEventSender] JNI failed")
            }
        }
        isTyping = false
    }

    fun ChatAttach(_partnerUidTRI: Int) {
        eLog.DEBUG("eTypingTracker", "[ChatAttach][${_partnerUidTRI}]")
        partnerUidTRI = _partnerUidTRI
        isTyping = false
        eEventRouter.Register(this)
    }

    fun ChatDetach() {
        eLog.DEBUG("eTypingTracker", "[ChatDetach][${partnerUidTRI}]")
        eEventRouter.Unregister(this)

        // Runs after unregistering but before the partner is cleared, so the false state still
        // reaches the old partner.
        TypingFinished();

        partnerUidTRI = Int.INVALID_ID
    }

    fun TypingStarted() {
        eLog.DEBUG("eTypingTracker", "[TypingStarted][${partnerUidTRI}][${isTyping}]")
        // Repeat calls while typing only push the cancel back, so the partner gets one true per
        // burst and one false after a delay of 5000 with no further call.
        if (isTyping) {
            eUtilsUiThread.RemoveCallback(typingCancelEventSender)
        } else {
            if (eCore.Get().LobbyControl().IsOnline() && partnerUidTRI.IsValidId()) {
                if (!eCore.EventSend(eJNIEventABUserTypingStateUpdate(partnerUidTRI, true))) {
                    eLog.ERROR("eTypingTracker", "[typingCancelEventSender] JNI failed")
                }
            }
            isTyping = true
        }

        eUtilsUiThread.PostDelayed(
            typingCancelEventSender,
            5000)
    }

    fun TypingFinished() {
        eLog.DEBUG("eTypingTracker", "[TypingFinished][${partnerUidTRI}]")
        if (isTyping) {
            eUtilsUiThread.RemoveCallback(typingCancelEventSender)
            // Runs the cancel immediately instead of waiting for the delay.
            typingCancelEventSender.run();
        }
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Lobby state changed
            100 -> {
                OnEventLobbyStateUpdate()
            }
            else -> return
        }
    }

    /*
     * Process events
     */

    fun OnEventLobbyStateUpdate() {
        // Going offline drops the pending cancel without sending false, since the cancel would not
        // send while offline anyway.
        if (!eCore.Get().LobbyControl().IsOnline())
        {
            eUtilsUiThread.RemoveCallback(typingCancelEventSender)
            isTyping = false
        }
        else if (isTyping) {
            // A lobby update while online and typing resends true; the cancel already scheduled
            // still ends the state.
            if (!eCore.EventSend(eJNIEventABUserTypingStateUpdate(partnerUidTRI, true))) {
                eLog.ERROR("eTypingTracker", "[typingCancelEventSender] JNI failed")
            }
        }
    }

    companion object
}
