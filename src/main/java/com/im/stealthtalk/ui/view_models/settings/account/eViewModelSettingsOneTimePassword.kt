/*
 * Holds the one-time password for a settings screen in observable live data. Init seeds the value
 * from the one-time password control once the core is initialized, and event 1800 then replaces it
 * with the password carried by the event. Observers registered through ObservePassword see both
 * kinds of update.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.one_time_password.eEventOneTimePassword
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelSettingsOneTimePassword : eViewModel() {

    private val TAG = "eViewModelSettingsOneTimePassword"
    private val passwordLiveData = eMutableLiveData<String?>()

    fun ObservePassword(_owner: LifecycleOwner, _observer: Observer<String?>) {
        passwordLiveData.observe(_owner, _observer)
    }

    /**
     * Returns false and leaves the value untouched when the core is not initialized yet.
     */
    fun Init(): Boolean {
        if(!eCore.IsInitialized())
            return false
        passwordLiveData.value = eCore.Get().OneTimePasswordControl().OneTimePassword()
        return true
    }

    /**
     * Unhandled event IDs fall through to the base class.
     */
    override fun OnEvent(_event: eEvent) {
        when(_event.ID()) {
            // one-time password update
            1800 -> OnOneTimePasswordUpdate(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnOneTimePasswordUpdate(eEvent: eEventOneTimePassword) {
        passwordLiveData.value = eEvent.password
    }
}
