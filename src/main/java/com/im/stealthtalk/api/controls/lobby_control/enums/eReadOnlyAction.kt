/*
 * Lists the actions a user may still take in read-only mode, decodes them from codes 0 to 2, and
 * gives each a localized label.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

/*
    Available actions in read only mode for user
 */
enum class eReadOnlyAction {
    SDS,
    CALL,
    VERIFICATION;

    /**
     * Looks up one fixed localization key per action. The when has no else branch, so adding a
     * constant fails compilation until it gets a key here.
     */
    fun Lcz(): String {
        return when(this) {
            SDS -> eLocalizationControl.Get("billing_read_only_action_sds")
            CALL -> eLocalizationControl.Get("billing_read_only_action_call")
            VERIFICATION -> eLocalizationControl.Get("billing_read_only_action_verification")
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eReadOnlyActionValue

    companion object {
        @JvmStatic
        fun FromValue(@eReadOnlyActionValue value: Int): eReadOnlyAction {
            return when(value) {
                0 -> SDS
                1 -> CALL
                2 -> VERIFICATION
                else -> throw  IllegalArgumentException("Can't convert value/$value to eUserRegistrationResult")
            }
        }
    }
}
