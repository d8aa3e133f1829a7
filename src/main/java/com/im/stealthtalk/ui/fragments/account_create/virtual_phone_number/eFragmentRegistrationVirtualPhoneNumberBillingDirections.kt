/*
 * Builds the navigation action from the billing screen to the virtual phone number screen and
 * packs the chosen user mode into the Int argument user_mode_value. Because the constructor is
 * private, the companion factory is the only way to get one.
 */
package com.im.stealthtalk.ui.fragments.account_create.virtual_phone_number

import android.os.Bundle

import androidx.navigation.NavDirections

import com.im.stealthtalk.R

class eFragmentRegistrationVirtualPhoneNumberBillingDirections private constructor() {
    companion object {
        fun actionAccountCreateVirtualPhoneNumberBillingToVirtualPhoneNumber(_userMode: Int): NavDirections {
            return eFragmentRegistrationVirtualPhoneNumberBillingDirections.ActionAccountCreateVirtualPhoneNumberBillingToVirtualPhoneNumber(_userMode)
        }
    }

    private data class ActionAccountCreateVirtualPhoneNumberBillingToVirtualPhoneNumber(val userModeValue: Int) : NavDirections {
        override val actionId: Int get() {
            return R.id.action_account_create_virtual_phone_number_billing_to_virtual_phone_number
        }

        /**
         * A fresh Bundle is built on every read, using the key that
         * eFragmentRegistrationVirtualPhoneNumberArgs expects.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putInt("user_mode_value", this.userModeValue)
            return result
        }
    }

}
