/*
 * Lists the channels an approval code can be delivered through, and maps each channel to a
 * localization token, a drawable, a view id and an integer code. Lcz looks the token up through
 * eLocalizationControl. FromValue turns the integer codes from ToValue back into constants.
 * INVALID has no token, and it answers -1 for the icon, the id and the value.
 */
package com.im.stealthtalk.api.types.approve_code

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eApproveCodeMethod {
    INVALID,
    SMS,
    EMAIL,
    ONE_TIME_PASSWORD,
    HYPER_ID_AUTHENTICATOR;

    /**
     * Throws IllegalArgumentException for INVALID, because LczToken throws for it before any
     * lookup happens.
     */
    fun Lcz(): String = eLocalizationControl.Get(LczToken())

    fun LczToken() = when (this) {
        SMS -> "registration_approve_code_channel_sms"
        EMAIL -> "registration_approve_code_channel_email"
        ONE_TIME_PASSWORD -> "registration_approve_code_channel_otp"
        HYPER_ID_AUTHENTICATOR -> "registration_approve_code_channel_hyper_id"
        eApproveCodeMethod.INVALID -> throw IllegalArgumentException("No lcz for invalid state")
    }

    fun IconResourceId() = when (this) {
        SMS -> R.drawable.ic_registration_approve_code_method_sms
        EMAIL -> R.drawable.ic_registration_approve_code_method_email
        ONE_TIME_PASSWORD -> R.drawable.ic_registration_approve_code_method_otp
        HYPER_ID_AUTHENTICATOR -> R.drawable.ic_registration_approve_code_method_hyper_id
        eApproveCodeMethod.INVALID -> -1
    }

    fun Id() = when (this) {
        SMS -> R.id.approve_code_method_sms
        EMAIL -> R.id.approve_code_method_email
        ONE_TIME_PASSWORD -> R.id.approve_code_method_otp
        HYPER_ID_AUTHENTICATOR -> R.id.approve_code_method_hyper_id
        eApproveCodeMethod.INVALID -> -1
    }

    /**
     * The codes run in reverse order of declaration: SMS is 3, EMAIL 2, ONE_TIME_PASSWORD 1 and
     * HYPER_ID_AUTHENTICATOR 0.
     */
    fun ToValue() = when (this) {
        SMS -> 3
        EMAIL -> 2
        ONE_TIME_PASSWORD -> 1
        HYPER_ID_AUTHENTICATOR -> 0
        eApproveCodeMethod.INVALID -> -1
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int) = when (value) {
            0 -> HYPER_ID_AUTHENTICATOR
            1 -> ONE_TIME_PASSWORD
            2 -> EMAIL
            3 -> SMS
            Int.MAX_VALUE -> INVALID
            else -> throw java.lang.IllegalArgumentException("Can't convert $value to eApproveCodeMethod")
        }
    }
}
