package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.ui.view_models.eViewModel

/**
 * Billing activity; the plan cards are driven by the billing fragments' own view models.
 */
class eViewModelSettingsBilling : eViewModel()
{
    companion object
}
