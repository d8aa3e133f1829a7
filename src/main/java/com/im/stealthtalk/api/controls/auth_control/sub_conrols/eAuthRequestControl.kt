/*
 * Locks the messenger after inactivity or time in the background, and decides what to do when the
 * lobby connection comes up: re-authorize silently from a stored passcode hash or ask the user.
 * BackgroundModeUpdate and LastUserActivityTimestampUpdate remove the pending lock Runnable and
 * re-post it on the UI thread with a short or long delay. The isAuthRequired flag is written by
 * the lock Runnable, the lobby handler and the public setter. The getter combines the flag with
 * the keepAuth account setting, and that setting also makes the scheduling and lobby paths return
 * early.
 */
package com.im.stealthtalk.api.controls.auth_control.sub_conrols

import com.im.stealthtalk.api.controls.auth_control.eAuthControl
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationRequired
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthDrop
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthFromStore
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyStateUpdate
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import java.lang.ref.WeakReference

class eAuthRequestControl(_owner : eAuthControl) {
    companion object {
        //default app background model - lock messenger
        private const val AUTO_LOCK_APP_BACKGROUND_MODE_DELAY = 30_000L
        private const val AUTO_LOCK_APP_INACTIVE_DELAY = 300_000L

        private const val TAG = "eAuthRequestControl"
    }

    /**
     * Held weakly so this control does not keep its owner alive; each use goes through get()?. and
     * is skipped if the owner is gone.
     */
    private val owner : WeakReference<eAuthControl> = WeakReference(_owner)

    /**
     * Starts true, so a fresh instance asks for authorization until someone calls
     * IsAuthRequired(false).
     */
    private var isAuthRequired = true

    /**
     * Runs when a posted timer fires. During a call it does not lock; it queues a reschedule
     * instead, which arms no new timer while the call is still active, so locking waits for the
     * next activity or background update.
     */
    private val inactiveAppRequestAuth = Runnable {
        eLog.DEBUG(TAG, "[inactiveAppRequestAuth] ")
        val _core = eCore.Get()
        if(_core.CallControl().HasCall()) {
            // skip if have call
            eUtilsUiThread.Post{
                LastUserActivityTimestampUpdate()
            }
        }
        else if(!_core.SettingsControl().settingsAccount.keepAuth) {
            // Marks authorization as required and clears the owner's biometric request flag before
            // asking native code to drop auth; a failed send is only logged and the flag stays
            // true.
            this.IsAuthRequired(true)

            this.owner.get()?.IsAuthRequestedByBio(false)
            if(!eCore.EventSend(eJNIEventAuthDrop()))
                eLog.ERROR(TAG, "[inactiveAppRequestAuth] failed")
        }
        else eLog.DEBUG(TAG, "[inactiveAppRequestAuth] skip req by settings")
    }

//external controls
    fun BackgroundModeUpdate(_on : Boolean) {
        if(eCore.Get().SettingsControl().settingsAccount.keepAuth) return
        eLog.DEBUG(TAG, "[BackgroundModeUpdate] _on/$_on")
        // Example: backgrounded at t=0 and resumed at t=20 s, the 30 s lock is replaced by a 5 min
        // inactivity timer counted from t=20 s.
        if(_on) {
            eUtilsUiThread.RemoveCallback(inactiveAppRequestAuth)
            eUtilsUiThread.PostDelayed(
                inactiveAppRequestAuth,
                AUTO_LOCK_APP_BACKGROUND_MODE_DELAY
            )
        }
        else LastUserActivityTimestampUpdate()
    }

    fun LastUserActivityTimestampUpdate() {
        if(eCore.Get().SettingsControl().settingsAccount.keepAuth) return
        eLog.DEBUG(TAG, "[LastUserActivityTimestampUpdate] ")
        // Removing first leaves at most this one pending instance. During a call the timer is
        // removed and not re-armed.
        eUtilsUiThread.RemoveCallback(inactiveAppRequestAuth)
        if(!eCore.Get().CallControl().HasCall()) {
            eUtilsUiThread.PostDelayed(
                inactiveAppRequestAuth,
                AUTO_LOCK_APP_INACTIVE_DELAY
            )
        }
    }

    fun OnJNIEventHandle(_event : eJNIEvent) {
        when(_event.type) {
            // lobby state update
            1200     -> {
                this.OnLobbyStateUpdate(
                    _event.Cast() as eJNIEventLobbyStateUpdate
                )
            }
        }
    }

    private fun OnLobbyStateUpdate(_event : eJNIEventLobbyStateUpdate) {
        if(eCore.Get().SettingsControl().settingsAccount.keepAuth) return
        val _lobbyState = eLobbyState.FromValue(_event.state)
        eLog.DEBUG(TAG, "[OnLobbyStateUpdate] _lobbyState/$_lobbyState")
        when(_lobbyState) {
            eLobbyState.CONNECTION_ESTABLISHED -> {
                // In the background nothing happens here, so the prompt waits for a later
                // connection event.
                if(eApplication.isBackgroundMode)
                    return
                eLog.DEBUG(TAG, "[OnLobbyStateUpdate] CONNECTION_ESTABLISHED app in foreground")
                // A stored passcode hash plus a cleared flag means the user already authenticated,
                // so native code is asked to authenticate with the stored hash instead of
                // prompting.
                if(this.owner.get()?.PasscodeHash() != null &&
                   !this.isAuthRequired) {
                    eLog.DEBUG(TAG, "[OnLobbyStateUpdate] try auth from store")
                    if (!eCore.EventSend(eJNIEventAuthFromStore(this.owner.get()?.PasscodeHash()!!))) {
                        eLog.DEBUG(TAG, "[OnLobbyStateUpdate] fail jni auth - request auth manual")
                        this.isAuthRequired = true
                        eEventRouter.Send(eEventAuthorizationRequired())
                    }
                    // Runs whether or not the send succeeded.
                    this.owner.get()?.IsAuthRequestedByBio(true)
                }
                else {
                    eLog.DEBUG(TAG, "[OnLobbyStateUpdate] auth request")
                    this.isAuthRequired = true
                    eEventRouter.Send(eEventAuthorizationRequired())
                }
            }
            else -> {}
        }
    }

    /**
     * Writes the raw flag without consulting keepAuth.
     */
    fun IsAuthRequired(_isAuthRequired : Boolean) {
        eLog.DEBUG(TAG, "[IsAuthRequired] _isAuthRequired/$_isAuthRequired")
        this.isAuthRequired = _isAuthRequired
    }

    fun IsAuthRequired() : Boolean {
        // keepAuth overrides the stored flag: with keepAuth on, this returns false even if the
        // flag is true.
        val isAuthRequired = !eCore.Get().SettingsControl().settingsAccount.keepAuth && this.isAuthRequired
        eLog.DEBUG(TAG, "[IsAuthRequired] isAuthRequired/$isAuthRequired")
        return isAuthRequired
    }

}
