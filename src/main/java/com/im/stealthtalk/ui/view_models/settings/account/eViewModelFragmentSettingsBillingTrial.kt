package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode

/**
 * Trial plan card: the limits of the trial mode.
 */
class eViewModelFragmentSettingsBillingTrial : eViewModelFragmentSettingsBillingPlan(eUserMode.TRIAL)
{
    companion object
}
