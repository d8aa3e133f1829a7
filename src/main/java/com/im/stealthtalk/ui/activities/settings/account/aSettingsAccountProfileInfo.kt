/*
 * Hosts the account profile fragment in a generic placeholder layout. The toolbar shows the view
 * model's phone number as subtitle and a localized title.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.fragments.settings.account.eFragmentSettingsAccountProfile
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelSettingsAccountProfileInfo

class aSettingsAccountProfileInfo : eActivity<eViewModelSettingsAccountProfileInfo>(eViewModelSettingsAccountProfileInfo::class.java) {
    companion object {
    }

    override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesRemove(128)
        FeaturesAdd(258)

        val view = _layoutInflater.inflate(R.layout.activity_with_fragment_placeholder, _container, false)

        eLog.DEBUG("aSettingsAccountProfileInfo", "[OnCreateView]")
        
        val holder: FrameLayout? = view?.findViewById(R.id.activity_with_fragment_placeholder_holder)

        holder?.also {
            // The fragment is added under this tag only when none is found, so a recreated
            // activity keeps the restored fragment instead of adding a second one.
            if (supportFragmentManager.findFragmentByTag("aSettingsAccountProfileInfo") == null) {
                (supportFragmentManager.beginTransaction()).also {
                    it.replace(R.id.activity_with_fragment_placeholder_holder, eFragmentSettingsAccountProfile(), "aSettingsAccountProfileInfo")
                    it.commit()
                }
            }
        }
        
        val viewModel = GetViewModel()

        // Every phone number update from the view model replaces the subtitle; Init is called
        // after the observer is attached.
        viewModel.ObservePhoneNumber(this) {
            SetSubtitle(it)
        }

        viewModel.Init()

        return view
    }

    /**
     * The title is fetched again on each localization change, so a language switch is applied.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        SetTitle(eLocalizationControl.Get("settings_account_profile_title"))
    }
}
