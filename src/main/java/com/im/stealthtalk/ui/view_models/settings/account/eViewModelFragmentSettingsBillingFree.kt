package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode

/**
 * Free plan card: the limits of the expired mode.
 */
class eViewModelFragmentSettingsBillingFree : eViewModelFragmentSettingsBillingPlan(eUserMode.EXPIRED)
{
    companion object
}
