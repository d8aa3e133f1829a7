/*
 * Runs a recovery flow that takes the user through a restore question, an emailed approval code,
 * and then entering and confirming a new passcode. The view model drives the flow. The activity
 * observes its state and maps each state to a destination in the navigation graph, and it closes
 * on COMPLETE or FAIL. Pressing back on the confirm screen hands control to the view model. On any
 * other screen it stops the view model and closes.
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
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationForgot

class aAuthorizationForgot
    :
    eActivity<eViewModelAuthorizationForgot>(
        eViewModelAuthorizationForgot::class.java
    )
{
    companion object
    {
    }

    // Assigned in OnViewCreated before the state observer is attached, because both OnStateUpdate
    // and NavigateUp use it.
    private lateinit var navigationController: NavController

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View
    {
        FeaturesAdd(2)
        FeaturesRemove(128)
        FeaturesRemove(4)
        eLog.DEBUG("aAuthorizationForgot", "[OnCreateView]")
        return _layoutInflater.inflate(R.layout.activity_authorization_forgot, _container, false)
    }
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        eLog.DEBUG("aAuthorizationForgot", "[OnViewCreated]")

        navigationController = findNavController(R.id.activity_authorization_forgot_nav_controller)

        val _vm: eViewModelAuthorizationForgot = GetViewModel()
        // The observer is registered only after navigationController is set, since every handled
        // state touches it.
        _vm.ObserveState(this){ OnStateUpdate(_state = it) }
        // A false result from Init closes the activity at once, without waiting for any state.
        if(!_vm.Init())
        {
            eLog.DEBUG("aAuthorizationForgot", "[OnViewCreated] VM init failed")
            finish()
        }
    }

    private fun OnStateUpdate(_state: eViewModelAuthorizationForgot.eState)
    {
        eLog.DEBUG("aAuthorizationForgot", "[OnStateUpdate] _state/$_state")
        when(_state)
        {
            eViewModelAuthorizationForgot.eState.WAIT_QUESTION_ANSWER ->
            {
                // This state installs the graph itself instead of navigating, so the graph's start
                // destination becomes the first screen. The later states navigate inside the graph
                // set here.
                navigationController.graph = navigationController.navInflater.inflate(R.navigation.nav_graph_authorization_forgot)
            }
            eViewModelAuthorizationForgot.eState.WAIT_EMAIL_APPROVE_CODE ->
            {
                navigationController.navigate(R.id.nav_graph_authorization_forgot_check_approve_code)
            }
            eViewModelAuthorizationForgot.eState.WAIT_AUTHORIZATION_SETUP ->
            {
                navigationController.navigate(R.id.nav_graph_authorization_forgot_passcode_setup)
            }
            eViewModelAuthorizationForgot.eState.WAIT_AUTHORIZATION_CONFIRM ->
            {
                navigationController.navigate(R.id.nav_graph_authorization_forgot_passcode_setup_confirm)
            }
            eViewModelAuthorizationForgot.eState.COMPLETE,
            eViewModelAuthorizationForgot.eState.FAIL ->
            {
                // Success and failure both just close the activity. States not listed are ignored.
                finish()
            }
            else -> {}
        }
    }

    override fun NavigateUp()
    {
        // On the confirm screen, back keeps the flow alive by asking the view model to return to
        // passcode setup instead of closing.
        if(navigationController.currentDestination?.id == R.id.nav_graph_authorization_forgot_passcode_setup_confirm)
            GetViewModel().ReturnToPasscodeSetup()
        else
        {
            // The view model is stopped before finish so the recovery flow ends along with the
            // screen.
            GetViewModel().Stop()
            finish()
        }
    }
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("authorization_forgot_activity_title"))
    }

    override fun IsAuthorizationRequestPossible(): Boolean = false
}
