/*
 * Supplies the action from the intro screen to the billing screen, which takes no arguments;
 * ActionOnlyNavDirections carries just the action id with an empty argument Bundle.
 */
package com.im.stealthtalk.ui.fragments.account_create.virtual_phone_number

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRegistrationVirtualPhoneNumberIntroDirections private constructor() {
    companion object {
        fun actionAccountCreateVirtualPhoneNumberIntroToBilling(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_account_create_virtual_phone_number_intro_to_billing)
        }
    }
}
