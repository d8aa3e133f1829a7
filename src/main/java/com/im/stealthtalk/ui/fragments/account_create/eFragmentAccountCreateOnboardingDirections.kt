/*
 * Builds a NavDirections for the action from onboarding to the phone number screen. It carries
 * only the action ID and no arguments, and there is no public constructor.
 */
package com.im.stealthtalk.ui.fragments.account_create

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentAccountCreateOnboardingDirections private constructor() {
    companion object {
        fun actionNavGraphAccountCreateOnBoardingToPhoneNumber(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_account_create_on_boarding_to_phone_number)
    }
}
