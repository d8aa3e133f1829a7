/*
 * Carries the single Int argument user_mode_value between navigation destinations, converting it
 * to and from a Bundle or a SavedStateHandle under that same key. The from-methods reverse the
 * to-methods and throw IllegalArgumentException when the key is absent, so toBundle followed by
 * fromBundle on a userModeValue of 3 gives back an equal instance.
 */
package com.im.stealthtalk.ui.fragments.account_create.virtual_phone_number

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class eFragmentRegistrationVirtualPhoneNumberArgs(val userModeValue: Int) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("user_mode_value", this.userModeValue)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["user_mode_value"] = this.userModeValue
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): eFragmentRegistrationVirtualPhoneNumberArgs {
            bundle.classLoader = eFragmentRegistrationVirtualPhoneNumberArgs::class.java.classLoader
            // Checked with containsKey because getInt returns 0 for a missing key, which could not
            // be told apart from a real value of 0.
            return if (bundle.containsKey("user_mode_value")) {
                val userModeValue = bundle.getInt("user_mode_value")
                eFragmentRegistrationVirtualPhoneNumberArgs(userModeValue)
            } else {
                throw IllegalArgumentException("Required argument \"user_mode_value\" is missing and does not have an android:defaultValue")
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): eFragmentRegistrationVirtualPhoneNumberArgs = if (savedStateHandle.contains("user_mode_value")) {
            // The key may be present but hold null, and that case is rejected separately from the
            // missing-key case below.
            val userModeValue1 = savedStateHandle.get<Int>("user_mode_value") ?: throw IllegalArgumentException("Argument \"user_mode_value\" of type integer does not support null values")
            eFragmentRegistrationVirtualPhoneNumberArgs(userModeValue1)
        } else {
            throw IllegalArgumentException("Required argument \"user_mode_value\" is missing and does not have an android:defaultValue")
        }
    }
}
