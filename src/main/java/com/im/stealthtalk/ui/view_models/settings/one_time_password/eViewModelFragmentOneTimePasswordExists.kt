/*
 * Keeps a one-time password and its seconds to expiration in two live-data holders that a screen
 * observes. Init seeds both values from the core's one-time-password control, but only when the
 * core is already initialized. After that, OnEvent sends update events to OnOneTimePasswordUpdate,
 * which overwrites both values, and passes every other event id to the base view model. Observers
 * register through the two Observe methods and receive the seeded value and each later update
 * according to their owner's lifecycle.
 */
package com.im.stealthtalk.ui.view_models.settings.one_time_password

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.one_time_password.eEventOneTimePassword
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentOneTimePasswordExists :
    eViewModel() {


    //--------------------------------------------------------------------------------------------//
    // Data
    //--------------------------------------------------------------------------------------------//

    private val passwordLiveData =
        eMutableLiveData<String?>(null)
    /**
     * Created with no initial argument, unlike passwordLiveData, which is given null explicitly.
     */
    private val secondsToExpirationLiveData =
        eMutableLiveData<Long>()


    //--------------------------------------------------------------------------------------------//
    // Getters
    //--------------------------------------------------------------------------------------------//

    fun ObservePassword(
        _owner: LifecycleOwner,
        _observer: Observer<String?>
    ) {
        this.passwordLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveSecondsToExpiration(
        _owner: LifecycleOwner,
        _observer: Observer<Long>
    ) {
        this.secondsToExpirationLiveData.observe(
            _owner,
            _observer
        )
    }


    //--------------------------------------------------------------------------------------------//
    // Control
    //--------------------------------------------------------------------------------------------//

    fun Init(
    ): Boolean {

        // Returns false without touching either value while the core is uninitialized, so the
        // caller can tell whether the screen was seeded.
        if (eCore.IsInitialized()) {

            // The password and its seconds to expiration come from two separate calls on the
            // control, in that order.
            this.passwordLiveData.setValue(
                eCore.Get().OneTimePasswordControl().OneTimePassword()
            )
            this.secondsToExpirationLiveData.setValue(
                eCore.Get().OneTimePasswordControl().OneTimePasswordSecondsToExpiration()
            )

            return true
        }
        return false
    }


    //--------------------------------------------------------------------------------------------//
    // Events
    //--------------------------------------------------------------------------------------------//

    override fun OnEvent(
        _event: eEvent
    ) {

        when (_event.ID()) {

            // OTP update
            1800 -> {

                OnOneTimePasswordUpdate(
                    _event.Cast<eEventOneTimePassword>()
                )
            }
            else -> super.OnEvent(
                _event
            )
        }
    }


    /**
     * Reached only from OnEvent, after the cast. It copies both event fields into the live data
     * and replaces whatever Init seeded, password first and seconds second.
     */
    private fun OnOneTimePasswordUpdate(
        _event: eEventOneTimePassword
    ) {

        this.passwordLiveData.setValue(
            _event.password
        )
        this.secondsToExpirationLiveData.setValue(
            _event.secondsToExpiration
        )

        return
    }

}
