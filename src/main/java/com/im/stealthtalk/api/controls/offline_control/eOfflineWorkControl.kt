package com.im.stealthtalk.api.controls.offline_control

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventOfflineUpdate
import com.im.stealthtalk.events.eEventRouter

/**
 * The app works offline while the account's offline-work setting is on and the lobby has no
 * connection. Each change is announced with eEventOfflineUpdate.
 */
class eOfflineWorkControl : eEventListener {

    private var isOffline = false

    init {
        eEventRouter.Register(this)
    }

    fun IsOffline(): Boolean = isOffline

    /**
     * Called once the account's personal info has loaded.
     */
    fun InitWithAccount() {
        Update()
    }

    override fun OnEvent(_event: eEvent) {
        // 100: lobby state update, 302: account settings update
        when (_event.ID()) {
            100, 302 -> Update()
        }
    }

    private fun Update() {
        val offline = eCore.Get().SettingsControl()?.settingsAccount?.offlineWork == true &&
                !eCore.Get().LobbyControl().IsOnline()
        if (offline != isOffline) {
            eLog.DEBUG("eOfflineWorkControl", "[Update] isOffline/$offline")
            isOffline = offline
            eEventRouter.Send(eEventOfflineUpdate(offline))
        }
    }
}
