/*
 * Runs passcode setup as two screens, entry and then confirmation, driven by view model state.
 * OnViewCreated binds the nav controller, observes the state and then calls Init, closing the
 * activity if Init fails. Each waiting state navigates to its screen, while COMPLETE and FAIL
 * close it. Back on the confirm screen returns to entry through the view model; elsewhere it
 * cancels and closes.
 */
package com.im.stealthtalk.ui.activities.settings.authorization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationSetup

class aAuthorizationSetup
    :
    eActivity<eViewModelAuthorizationSetup>(
        eViewModelAuthorizationSetup::class.java
    )
{
    private val TAG = "aAuthorizationSetup"

    private lateinit var navigationController: NavController

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View
    {
        FeaturesAdd(2)
        FeaturesRemove(128)
        FeaturesRemove(4)
        eLog.DEBUG(TAG, "[OnCreateView]")
        return _layoutInflater.inflate(R.layout.activity_authorization_setup, _container, false)
    }
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        eLog.DEBUG(TAG, "[OnViewCreated]")

        navigationController = findNavController(R.id.activity_authorization_setup_nav_controller)

        val _vm: eViewModelAuthorizationSetup = GetViewModel()
        // The state is asserted non-null, so a null emission throws NullPointerException here.
        _vm.ObserveState(this){ OnStateUpdate(_state = it!!) }
        // Init runs after the observer and nav controller exist; a false result closes the
        // activity.
        if(!_vm.Init())
        {
            eLog.DEBUG(TAG, "[OnViewCreated] VM init failed")
            finish()
        }
    }

    private fun OnStateUpdate(_state: eViewModelAuthorizationSetup.eState)
    {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
        when(_state)
        {
            eViewModelAuthorizationSetup.eState.WAIT_AUTHORIZATION_SETUP ->
            {
                navigationController.navigate(R.id.nav_graph_authorization_setup_setup)
            }
            // Confirmation follows entry on top of the back stack, which is the destination
            // NavigateUp checks for.
            eViewModelAuthorizationSetup.eState.WAIT_AUTHORIZATION_CONFIRM ->
            {
                navigationController.navigate(R.id.nav_graph_authorization_setup_setup_confirm)
            }
            eViewModelAuthorizationSetup.eState.COMPLETE,
            eViewModelAuthorizationSetup.eState.FAIL ->
            {
                finish()
            }
            else -> {}
        }
    }

    override fun NavigateUp()
    {
        // Back from confirmation re-enters passcode entry through the view model instead of
        // leaving the flow.
        if(navigationController.currentDestination?.id == R.id.nav_graph_authorization_setup_setup_confirm)
            GetViewModel().ReturnToPasscodeSetup()
        else
        {
            // The view model is told to cancel before the activity finishes.
            GetViewModel().Cancel()
            finish()
        }
    }
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("authorization_setup_activity_title"))
    }
}
