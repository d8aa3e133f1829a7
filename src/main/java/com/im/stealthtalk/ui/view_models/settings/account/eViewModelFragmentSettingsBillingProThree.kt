/*
 * Binds the shared billing flow to PRO_3 and publishes only the purchases whose SKU is
 * "stealthtalk_elite_1_month" or "stealthtalk_elite_12_months".
 */
package com.im.stealthtalk.ui.view_models.settings.account

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore

class eViewModelFragmentSettingsBillingProThree : eViewModelFragmentSettingsBillingPro(eUserMode.PRO_3) {
    override fun AvailablePurchaseUpdate() {
        purchasesInfoLiveData.value = eCore.Get().PurchaseControl()
            .PurchasesInfo()
            .mapNotNull {
                eLog.DEBUG(this::class.java.simpleName, "[AvailablePurchaseUpdate] ${it.sku}")
                // Every purchase is logged before filtering; takeIf turns the rest into null,
                // which mapNotNull drops.
                it.takeIf { it.sku == "stealthtalk_elite_1_month"
                        || it.sku == "stealthtalk_elite_12_months"
                }
            }
    }

    companion object
}
