/*
 * Shows the billing settings screen as a shell. It adjusts feature flags and inflates a layout
 * whose contents are defined outside this class, and it sets a localized title whenever
 * localization updates. It has no view lookups or listeners of its own.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelSettingsBilling

class aSettingsBilling : eActivity<eViewModelSettingsBilling>(eViewModelSettingsBilling::class.java) {
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    companion object {
        @JvmStatic
        public fun Start(_context : Context) {
            _context.startActivity(Intent(_context, aSettingsBilling::class.java))
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected override fun OnCreateView(bundle : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View {
        // 34 is passed as a single value, where the other settings screens pass 2; eActivity
        // decides what it enables.
        this.FeaturesAdd(34)
        this.FeaturesRemove(128)

        return _layoutInflater.inflate(R.layout.activity_settings_billing, _container, false)
    }

    protected override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        // Runs after the base update, so this caption is applied after whatever the base
        // localization sets.
        this.SetTitle(eLocalizationControl.Get("settings_account_billing"))
    }


}
