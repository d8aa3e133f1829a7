/*
 * Fixes the shared Pro plan card to the PRO_1 mode and its own view model class, both passed
 * through the base constructor; it adds no behaviour of its own.
 */
package com.im.stealthtalk.ui.fragments.settings.billing

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsBillingProOne

/**
 * Plan card of the PRO_1 plan.
 */
class eFragmentSettingsBillingPlanProOne :
    eFragmentSettingsBillingPlanPro<eViewModelFragmentSettingsBillingProOne>(eUserMode.PRO_1, eViewModelFragmentSettingsBillingProOne::class.java)
{
    companion object
}
