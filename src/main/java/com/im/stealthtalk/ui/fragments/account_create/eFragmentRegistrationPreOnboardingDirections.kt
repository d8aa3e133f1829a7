/*
 * Builds a NavDirections for the action from pre-onboarding to onboarding. It holds only that
 * action ID, and the class itself cannot be instantiated.
 */
package com.im.stealthtalk.ui.fragments.account_create

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRegistrationPreOnboardingDirections private constructor() {
    companion object {
        fun actionNavGraphAccountCreatePreOnBoardingToOnboarding(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_graph_account_create_pre_on_boarding_to_onboarding)
    }
}
