/*
 * Builds a NavDirections for the phone-number-to-countries action. ActionOnlyNavDirections carries
 * only the action ID, with no argument bundle, and the private constructor leaves the companion
 * function as the only way in.
 */
package com.im.stealthtalk.ui.fragments.account_create

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentAccountCreateMainDirections private constructor() {
    companion object {
        fun actionNavGraphAccountCreatePhoneNumberToCountries(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_account_create_phone_number_to_countries)
    }
}
