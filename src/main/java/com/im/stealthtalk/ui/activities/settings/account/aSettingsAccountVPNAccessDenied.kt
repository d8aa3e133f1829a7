/*
 * Shows the screen for denied account VPN access, which hosts a navigation graph with an options
 * destination and a link destination. OnViewCreated hides the up arrow, finds the NavController
 * and registers a listener that sets the title and up-arrow visibility for whichever destination
 * is current. It also observes the view model's complete state. When that state turns true, the
 * app restarts at aSplash and this activity finishes. NavigateUp pops from the link destination
 * back to options and otherwise defers to eActivity.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.aSplash
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.settings.account.vpn_access_denied.eViewModelSettingsAccountVPNAccessDenied

class aSettingsAccountVPNAccessDenied : eActivity<eViewModelSettingsAccountVPNAccessDenied>(eViewModelSettingsAccountVPNAccessDenied::class.java) {
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    companion object {
        @JvmStatic
        public fun Start(_context : Context) {
            _context.startActivity(Intent(_context, aSettingsAccountVPNAccessDenied::class.java))
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private var navigationController : NavController? = null

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public override fun OnCreateView(bundle : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View {
        // Unlike the other settings screens, this one keeps flag 4; only 128 is removed.
        this.FeaturesAdd(2)
        this.FeaturesRemove(128)

        return _layoutInflater.inflate(R.layout.activity_account_settings_vpn_access_denied, _container, false)
    }

    protected override fun OnViewCreated(bundle : Bundle?, _contentView : View) {
        super.OnViewCreated(bundle, _contentView)

        // The up arrow is hidden before navigation starts, so the screen never briefly shows it
        // before the listener runs.
        val actionBar = this.supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(false)
        }

        // Activity.findNavController throws if the id does not resolve to a navigation host, so
        // the layout must contain it.
        this.navigationController = this.findNavController(R.id.activity_account_settings_vpn_access_denied_nav_controller)
        // NavController calls a newly added listener at once with the current destination, so the
        // title is set as soon as it is registered.
        val navControllerListener = object: NavController.OnDestinationChangedListener {
            override fun onDestinationChanged(_controller : NavController, _destination : NavDestination, bundle : Bundle?) {
                // Any other destination id leaves the title and action bar unchanged.
                when (_destination.id) {
                    R.id.nav_graph_account_settings_vpn_access_denied_options -> {
                        this@aSettingsAccountVPNAccessDenied.SetTitle(eLocalizationControl.Get("account_vpn_access_denied_title"))

                        val actionBar = this@aSettingsAccountVPNAccessDenied.supportActionBar

                        if (actionBar != null) {
                            actionBar.setDisplayShowHomeEnabled(false)
                            actionBar.setDisplayHomeAsUpEnabled(false)
                        }
                    }

                    R.id.nav_graph_account_settings_vpn_access_denied_link -> {
                        // This title is a fixed literal and is not refreshed by localization
                        // updates.
                        this@aSettingsAccountVPNAccessDenied.SetTitle("HyperID")

                        val actionBar = this@aSettingsAccountVPNAccessDenied.supportActionBar

                        if (actionBar != null) {
                            actionBar.setDisplayShowHomeEnabled(true)
                            actionBar.setDisplayHomeAsUpEnabled(true)
                        }
                    }
                }
            }
        }

        // Observing is tied to this activity as lifecycle owner, so updates stop once it is
        // destroyed.
        this.navigationController?.addOnDestinationChangedListener(navControllerListener)
        (this.GetViewModel() as eViewModelSettingsAccountVPNAccessDenied).ObserveCompleteState(this) { _authComplete -> this.OnCompleteStateUpdate(_authComplete) }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private fun OnCompleteStateUpdate(_complete : Boolean) {
        // A false state is ignored; only true leaves this screen.
        if (_complete) {
            this.startActivity(Intent(this, aSplash::class.java))
            // Finishing after starting aSplash keeps this screen off the back stack.
            this.finish()
        }
    }


    protected override fun NavigateUp() {
        // If the controller or its current destination is null, the comparison is false and the
        // base NavigateUp runs.
        val navigatedToLink = this.navigationController?.currentDestination?.id == R.id.nav_graph_account_settings_vpn_access_denied_link

        if (navigatedToLink) {
            // Popping returns to the options destination, whose listener branch hides the up arrow
            // again.
            this.navigationController?.popBackStack()
        } else {
            super.NavigateUp()
        }
    }
}
