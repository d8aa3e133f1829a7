/*
 * Fixes the shared Pro plan card to the PRO_2 mode and its own view model class, both passed
 * through the base constructor; it adds no behaviour of its own.
 */
package com.im.stealthtalk.ui.fragments.settings.billing

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsBillingProTwo

/**
 * Plan card of the PRO_2 plan.
 */
class eFragmentSettingsBillingPlanProTwo :
    eFragmentSettingsBillingPlanPro<eViewModelFragmentSettingsBillingProTwo>(eUserMode.PRO_2, eViewModelFragmentSettingsBillingProTwo::class.java)
{
    companion object
}
