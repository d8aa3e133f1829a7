/*
 * Activity that adds a base-class feature flag, inflates the contact sources layout into the given
 * container, and sets a localized title whenever localization is updated.
 */
package com.im.stealthtalk.ui.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.eViewModelCall

/**
 * Hosts the contact sources list (the device's contact groups); a source opens its members.
 */
class aSettingsContactsSources : eActivity<eViewModelCall>(eViewModelCall::class.java)
{
    override fun OnCreateView(_savedInstanceState : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View?
    {
        FeaturesAdd(2)
        // Inflated with attachToRoot false, so the returned view is not yet attached to the
        // container.
        return _layoutInflater.inflate(R.layout.activity_settings_contacts_sources, _container, false)
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // Runs on every localization update, so the title follows a language change.
        SetTitle(eLocalizationControl.Get("settings_contacts_sources"))
    }
}
