/*
 * Shows a screen for choosing how long before authorization is dropped; the choice arrives through
 * the eFragmentSettingsAuthorizationDropTimeout.eActionListener callback that this activity
 * implements. The callback writes the chosen value into the application settings and closes the
 * screen. It is typed with eViewModelCall.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.settings_control.enums.eApplicationSettingsFieldType
import com.im.stealthtalk.api.controls.settings_control.enums.eAuthDropTimeout
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.fragments.settings.eFragmentSettingsAuthorizationDropTimeout
import com.im.stealthtalk.ui.view_models.eViewModelCall

class aSettingsAuthorizationDropTimeout : eActivity<eViewModelCall>(eViewModelCall::class.java), eFragmentSettingsAuthorizationDropTimeout.eActionListener {
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public override fun OnCreateView(bundle : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View {
        // Only flag 2 is added here; no flags are removed, unlike the neighbouring settings
        // screens.
        this.FeaturesAdd(2)
        return _layoutInflater.inflate(R.layout.activity_settings_auth_drop_timeout, _container, false)
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun OnAuthTimeoutSelected(_authDropTimeout : eAuthDropTimeout) {
        // The enum is stored as its ToValue() result under DROP_AUTHORIZATION_TIMEOUT, so readers
        // of that field must convert it back with the same mapping.
        eCore.Get().SettingsControl().settingsApplication.SetFieldValue(eApplicationSettingsFieldType.DROP_AUTHORIZATION_TIMEOUT, _authDropTimeout.ToValue())
        // Closing right after saving means each visit records exactly one selection.
        this.finish()
    }
}
