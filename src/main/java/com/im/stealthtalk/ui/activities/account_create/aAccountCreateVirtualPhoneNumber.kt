/*
 * Hosts the virtual phone number screens (intro, billing and rent) in a navigation graph and
 * decides how "up" moves through them. It uses the generic view model and observes no state, so
 * moving between screens is left to the hosted destinations. Going up from billing or rent pops
 * one step back; going up from intro, or from any other destination, closes the activity.
 */
package com.im.stealthtalk.ui.activities.account_create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.findNavController

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.eViewModel

class aAccountCreateVirtualPhoneNumber : eActivity<eViewModel>(eViewModel::class.java) {

    companion object {}
    //------------------------------------------------------------------------------------
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesRemove(128)
        return _layoutInflater.inflate(R.layout.activity_account_create_virtual_phone_number, _container, false)
    }
    //------------------------------------------------------------------------------------
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View) {
        super.OnViewCreated(_savedInstanceState, _contentView)

        // A single null check covers both calls, because the action bar reference cannot change
        // between them.
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
    }
    //------------------------------------------------------------------------------------
    override fun IsAuthorizationRequestPossible() : Boolean {
        return false
    }
    //------------------------------------------------------------------------------------
    override fun NavigateUp() {
        // The controller is looked up on every call instead of being cached, so it always reflects
        // the current host.
        val _navControl = findNavController(R.id.activity_account_create_nav_controller)
        val _dest = _navControl.currentDestination?.id

        // Intro is the first screen of the flow, so going up from it leaves the activity.
        if (_dest != null && _dest == R.id.nav_graph_account_create_virtual_phone_number_intro){
            finish()
        } else if (_dest != null && _dest == R.id.nav_graph_account_create_virtual_phone_number_billing){
            _navControl.popBackStack()
        } else if (_dest != null && _dest == R.id.nav_graph_account_create_virtual_phone_number_rent){
            _navControl.popBackStack()
        } else {
            // An unknown or missing destination falls back to closing the activity.
            finish()
        }
    }
    //------------------------------------------------------------------------------------
    override fun OnLocalizationUpdated(){
        super.OnLocalizationUpdated()

        // The title is set from a localization key each time this hook runs, after the base class
        // has handled its own update.
        SetTitle(eLocalizationControl.Get("registration_vpn_intro_vpn"))
    }
    //------------------------------------------------------------------------------------
}
