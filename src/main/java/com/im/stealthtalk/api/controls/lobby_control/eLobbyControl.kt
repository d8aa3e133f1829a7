/*
 * Follows the lobby and context state that the native core reports as JNI events, and turns each
 * change into app effects: eEventRouter broadcasts, eTracker analytics, the connecting in-app
 * notification and clearing of local data. OnJNIEventHandle first passes every event to the
 * current eOperation, if one is set, then dispatches by numeric type to a private handler. The
 * eOperationOwner callbacks clear the operation again. The class also forwards some user actions
 * to the core, such as Firebase token registration and re-registration, and caches the account
 * info the lobby sends.
 */
package com.im.stealthtalk.api.controls.lobby_control

import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.lobby_control.enums.eContextState
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventAccountUnloaded
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventBackgroundModeActivated
import com.im.stealthtalk.events.lobby.eEventContextClientVersionOutdate
import com.im.stealthtalk.events.lobby.eEventContextStateUpdate
import com.im.stealthtalk.events.lobby.eEventLobbyLoginAccountBlocked
import com.im.stealthtalk.events.lobby.eEventLobbyStateUpdate
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdateAvatar
import com.im.stealthtalk.jni.events.context.eJNIEventContextGCMRegister
import com.im.stealthtalk.jni.events.context.eJNIEventContextStateUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyAccountInfoUpdate
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyReRegister
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyStateUpdate
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemBillingExpired
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemConnecting
import com.im.stealthtalk.utils.eUtilsConst

class eLobbyControl : eOperationOwner
{
    companion object
    {
        private const val LOG_TAG : String = "eLobbyControl"
    }

    private var contextState           : eContextState         = eContextState.OPENED
    private var lobbyState             : eLobbyState           = eLobbyState.OPENED
    private var operation              : eOperation?           = null
    // Latches true on the first WORKING context state; nothing here sets it back to false.
    private var isContextCanWork         : Boolean               = false

    private var isVersionUpdateRequired      : Boolean = false

    private var nextTryAvailableDT : Long = 0

    private var accountInfo         : eLobbyAccountInfo? = null

    private val userActivityNotifier = eLobbyUserActivityNotifier ()

    // Cleared once registration moves from code-ack to auth setup, which stops ST_RE_REGISTER from
    // being tracked later.
    private var analyticsReRegistration  : Boolean = true
    private var isFirstRegistration    : Boolean = false

    // Resets lobby and context state to OPENED and drops the cached account info; the other flags
    // and the activity notifier keep their values.
    fun Done()
    {
        contextState = eContextState.OPENED
        lobbyState = eLobbyState.OPENED

        nextTryAvailableDT = 0

        accountInfo = null
    }

    fun LastUserActivityTimestampUpdate()
    {
        userActivityNotifier.SetUIActivity ()
        // Records the activity both in the local notifier and through the auth control's request
        // control.
        eCore.Get ().AuthControl ().RequestControl().LastUserActivityTimestampUpdate()
    }

    fun FirebaseTokenUpdate(_token : String)
    {
        var ev = eJNIEventContextGCMRegister (_token)

        eCore.EventSend (ev)
    }

    fun ReRegister ()
    {
        val ev : eJNIEvent = eJNIEventLobbyReRegister ()

        val sent = eCore.EventSend (ev)

        // The account is unloaded and eEventAccountUnloaded is sent only after the core accepts
        // the request; a failed send only logs an error.
        if (sent)
        {
            eCore.Get ().AccountUnload ()

            eEventRouter.Send (eEventAccountUnloaded ())
        }
        else
        {
            eLog.ERROR (LOG_TAG, "[ReRegister] sent failed")
        }
    }

    fun OnJNIEventHandle (_ev : eJNIEvent)
    {
        // The operation sees the event first, and the normal dispatch still runs afterwards, so
        // both may react to the same event.
        if (operation != null)
        {
            operation!!.OnJNIEventHandle (_ev)
        }

        when (_ev.type)
        {
            1105 -> OnJNIEventClientVersionOutdate ()
            1200 -> OnJNIEventLobbyStateUpdate (_ev.Cast () as eJNIEventLobbyStateUpdate)
            1100 -> OnJNIEventContextStateUpdate (_ev.Cast () as eJNIEventContextStateUpdate)
            1106 -> OnJNIEventContextReadOnlyAction()
            1206 -> OnJNIEventLoginAccountBlocked()
            1308 -> OnJNIEventAvatarUpdate (_ev.Cast () as eJNIEventABRecordUpdateAvatar)
            1208 -> OnJNIEventAccountInfoUpdate (_ev.Cast () as eJNIEventLobbyAccountInfoUpdate)
            501  -> OnJNIEventBackgroundModeActivated ()
        }
    }

    private fun OnJNIEventClientVersionOutdate()
    {
        eEventRouter.Send (eEventContextClientVersionOutdate ())
    }

    private fun OnJNIEventLobbyStateUpdate (_ev : eJNIEventLobbyStateUpdate)
    {
        val state = eLobbyState.FromValue (_ev.state)

        eLog.WARNING (LOG_TAG, "Lobby state change to ${state}")

        // These checks compare against the previous lobbyState, so the assignment must come after
        // them. Example: WAIT_LOGIN_ACK to CONNECTION_ESTABLISHED tracks LOGIN, while
        // WAIT_REGISTER_REGISTERED to CONNECTION_ESTABLISHED tracks ST_RE_REGISTER only if
        // analyticsReRegistration is still true.
        if (lobbyState == eLobbyState.WAIT_REGISTER_APPROVE_CODE_ACK && state == eLobbyState.REGISTRATION_WAIT_AUTH_SETUP)
        {
            analyticsReRegistration = false
        }
        else if (state == eLobbyState.CONNECTION_ESTABLISHED)
        {
            if (lobbyState == eLobbyState.WAIT_LOGIN_ACK)
            {
                eTracker.TrackSimpleEvent (eTracker.eAction.LOGIN)
            }
            else if ((lobbyState == eLobbyState.WAIT_REGISTER_REGISTERED || lobbyState == eLobbyState.WAIT_ACCOUNT_RESTORE_INFO_CHECK) && analyticsReRegistration)
            {
                eTracker.TrackSimpleEvent (eTracker.eAction.ST_RE_REGISTER)
            }
        }

        if (state == eLobbyState.REGISTRATION_WAIT_AUTH_SETUP)
        {
            isFirstRegistration = true
        }

        if (state == eLobbyState.WAIT_CONNECTION)
        {
            // Entering WAIT_CONNECTION asks the connectivity manager to resolve the connection
            // before listeners hear of the new state.
            eCore.Get ().ConnectivityManager ().ResolveConnection ()
        }

        lobbyState = state

        // Without an operation, the connecting notification follows IsOnline: a WAIT_CONNECTION
        // update posts a new connecting item, and a CONNECTION_ESTABLISHED update removes the
        // entry with the connecting id. While an operation is set, that entry is removed whatever
        // the state.
        if (operation == null)
        {
            if (IsOnline ())
            {
                eLog.DEBUG (LOG_TAG, "[OnJNIEventLobbyStateUpdate] 1")

                eCore.Get ().InAppNotificationsControl ().NotificationRemove (R.id.inapp_notification_connecting)
            }
            else
            {
                eLog.DEBUG (LOG_TAG, "[OnJNIEventLobbyStateUpdate] 2")

                eCore.Get ().InAppNotificationsControl ().NotificationPost (eInAppNotificationItemConnecting())
            }
        }
        else
        {
            eLog.DEBUG (LOG_TAG, "[OnJNIEventLobbyStateUpdate] 3")

            eCore.Get ().InAppNotificationsControl ().NotificationRemove (R.id.inapp_notification_connecting)
        }

        if (lobbyState == eLobbyState.PERSONAL_INFO_DELETE)
        {
            // Entering PERSONAL_INFO_DELETE wipes the local address book and history.
            eCore.Get ().AddressBookControl ().Clear ()
            eCore.Get ().HistoryControl ().Clear ()
        }
        else if (lobbyState == eLobbyState.CLIENT_PROTOCOL_VERSION_CHECK_FAILED)
        {
            // Latches the flag read by IsVersionUpdateRequired and sends the same event that
            // OnJNIEventClientVersionOutdate sends.
            isVersionUpdateRequired = true

            eEventRouter.Send (eEventContextClientVersionOutdate ())
        }

        // Sent for every state update, after the side effects above, so listeners see the new
        // state with notifications and data already adjusted.
        eEventRouter.Send (eEventLobbyStateUpdate (lobbyState))
    }

    private fun OnJNIEventContextStateUpdate (_event : eJNIEventContextStateUpdate)
    {
        // The state is replaced and the event sent even when the value has not changed.
        contextState = eContextState.FromValue (_event.state)

        eLog.DEBUG (LOG_TAG, "Context state change to ${contextState}")

        if (contextState == eContextState.WORKING)
        {
            isContextCanWork = true
        }

        eEventRouter.Send(eEventContextStateUpdate (contextState))
    }

    private fun OnJNIEventContextReadOnlyAction()
    {
        // Each call creates a new item; NotificationPost replaces any entry with the same id and
        // sends an update instead of a second post.
        eCore.Get ().InAppNotificationsControl ().NotificationPost (eInAppNotificationItemBillingExpired())
    }

    private fun OnJNIEventLoginAccountBlocked()
    {
        eEventRouter.Send(eEventLobbyLoginAccountBlocked())
    }

    private fun OnJNIEventAvatarUpdate (_ev : eJNIEventABRecordUpdateAvatar)
    {
        if (!eUtilsConst.IsNotValidId (_ev.uid) || _ev.avatarType != 0) return

        TODO ("Own avatar update separately")
    }

    private fun OnJNIEventAccountInfoUpdate (_ev : eJNIEventLobbyAccountInfoUpdate)
    {
        // Builds a new holder on every update instead of patching the old one, then copies the
        // secret question and masked email into the account control's restore info.
        accountInfo = eLobbyAccountInfo ()

        accountInfo!!.AuthMethodCurrent (eAuthType.FromValue (_ev.authMethodCurrent))
        accountInfo!!.AuthTimeOff (_ev.authTimeOff)

        var emailMasked : String = _ev.emailMasked

        accountInfo!!.EmailMasked (emailMasked)

        var secretQuestion : String = _ev.secretQuestion

        accountInfo!!.SecretQuestion (secretQuestion)

        eCore.Get ().AccountControl ().RestoreInfo ().SecretQuestion (_ev.secretQuestion)
        eCore.Get ().AccountControl ().RestoreInfo ().Email (_ev.emailMasked)
    }

    private fun OnJNIEventBackgroundModeActivated()
    {
        eEventRouter.Send(eEventBackgroundModeActivated ())
    }

    override fun OnOperationComplete (_operation: eOperation)
    {
        eLog.DEBUG(LOG_TAG, "[OnOperationComplete] _operation/${_operation.javaClass.simpleName}")

        // Completion and failure both just drop the operation, so the next lobby update lets
        // IsOnline drive the connecting notification again.
        operation = null
    }

    override fun OnOperationFail (_operation: eOperation)
    {
        eLog.DEBUG(LOG_TAG, "[OnOperationFail] _operation/${_operation.javaClass.simpleName}")

        operation = null
    }

    fun ContextState() : eContextState
    {
        return contextState
    }

    fun LobbyState() : eLobbyState
    {
        return lobbyState
    }

    // Only CONNECTION_ESTABLISHED counts as online.
    fun IsOnline() : Boolean
    {
        return lobbyState == eLobbyState.CONNECTION_ESTABLISHED
    }

    fun IsContextCanWork() : Boolean
    {
        return isContextCanWork
    }

    fun NextTryAvailableDT() : Long
    {
        return nextTryAvailableDT
    }

    fun IsVersionUpdateRequired() : Boolean
    {
        return isVersionUpdateRequired
    }

    fun IsFirstRegistration() : Boolean
    {
        return isFirstRegistration
    }

    fun HasOperation() : Boolean
    {
        return operation != null
    }

    fun Operation() : eOperation
    {
        return operation!!
    }
}
