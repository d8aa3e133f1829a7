/*
 * Abstract base for a restore-info e-mail setup screen that holds a result state and the entered
 * e-mail as protected live data. Subclasses write these values and screens observe them.
 * Subclasses also supply Init and EmailSetup, so validation and the outcome logic live entirely in
 * them.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info._generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelRestoreInfoEmailSetupGeneric :
    eViewModel() {
    
    /**
     * Only failure outcomes are defined here, so the enum has no success value.
     */
    enum class eState {
        FAIL_UI_EMAIL_WRONG_OR_EMPTY,
        FAIL_EMAIL_INVALID,
        FAIL_SERVICE_UNAVAILABLE
    }

    //--------------------------------------------------------------------------------------------//
    // Data
    //--------------------------------------------------------------------------------------------//

    protected val stateLiveData =
        eMutableLiveData<eState>()
    /**
     * Protected, like stateLiveData, so subclasses set it directly. It is nullable so an absent
     * e-mail can be published.
     */
    protected val emailLiveData =
        eMutableLiveData<String?>()

    //--------------------------------------------------------------------------------------------//
    // Create
    //--------------------------------------------------------------------------------------------//

    fun ObserveState(
        _owner: LifecycleOwner,
        _observer: Observer<eState>
    ) {
        this.stateLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveEmail(
        _owner: LifecycleOwner,
        _observer: Observer<String?>
    ) {

        this.emailLiveData.observe(
            _owner,
            _observer
        )
    }


    //--------------------------------------------------------------------------------------------//
    // Control
    //--------------------------------------------------------------------------------------------//

    abstract fun Init(
    ): Boolean

    abstract fun EmailSetup(_email: String?)

}
