/*
 * Models a user's billing plan, converting it to and from integer codes and deriving a PRO flag,
 * an icon and a localized plan name from it. ToValue and FromValue are exact inverses over all six
 * constants; for example, PRO_2 and 201 map to each other.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eUserMode {
    EXPIRED,
    BLOCKED,
    TRIAL,
    PRO_1,
    PRO_2,
    PRO_3;

    fun IsPRO(): Boolean {
        return (this === PRO_3 || this === PRO_2 || this === PRO_1)
    }

    fun IsTrial(): Boolean {
        return this === TRIAL
    }

    fun IsBlocked(): Boolean {
        return this === BLOCKED
    }

    /**
     * Returns 0 for EXPIRED, BLOCKED and TRIAL. Android never assigns 0 as a resource id, so 0
     * here means there is no icon.
     */
    fun ProModeIconResourceId(): Int {
        return when (this) {
            PRO_1 -> R.drawable.ic_pro_mode_one
            PRO_2 -> R.drawable.ic_pro_mode_two
            PRO_3 -> R.drawable.ic_pro_mode_three
            else -> 0
        }
    }

    /**
     * EXPIRED and BLOCKED share one key, so both show the same label.
     */
    fun Lcz(): String? {
        return eLocalizationControl.Get(
            when(this) {
                PRO_1 -> "billing_plan_name_pro_one"
                PRO_2 -> "billing_plan_name_pro_two"
                PRO_3 -> "billing_plan_name_pro_three"
                EXPIRED, BLOCKED -> "billing_service_expired"
                TRIAL -> "billing_service_trial"
            }
        )
    }

    fun ToValue(): Int {
        return when(this) {
            EXPIRED -> 0
            BLOCKED -> 1
            TRIAL -> 100
            PRO_1 -> 200
            PRO_2 -> 201
            PRO_3 -> 202
        }
    }

    /**
     * String templates and logs show the code rather than the name, for example "201" for PRO_2.
     * The name property still gives "PRO_2", so valueOf(toString()) throws.
     */
    override fun toString(): String {
        return this.ToValue().toString()
    }

    companion object {
        @JvmStatic
        fun FromValue(value: Int): eUserMode {
            return when (value) {
                0 -> EXPIRED
                1 -> BLOCKED
                100 -> TRIAL
                200 -> PRO_1
                201 -> PRO_2
                202 -> PRO_3
                else -> throw  IllegalArgumentException("Can't convert $value to eUserMode")
            }
        }
    }
}
