/*
 * Builds the NavDirections for moving from the access-denied options screen to the link screen.
 * The private constructor leaves the companion factory as the only entry point.
 */
package com.im.stealthtalk.ui.fragments.settings.account

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentSettingsAccountVPNAccessDeniedOptionsDirections private constructor()
{
    companion object
    {
        fun actionNavGraphAccountSettingsVpnAccessDeniedOptionsToLink() : NavDirections
        {
            return ActionOnlyNavDirections(R.id.action_nav_graph_account_settings_vpn_access_denied_options_to_link)
        }
    }
}
