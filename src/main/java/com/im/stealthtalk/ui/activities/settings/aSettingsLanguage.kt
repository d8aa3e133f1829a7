/*
 * Language picker activity that inflates its own layout and acts as the listener for
 * eFragmentSettingsLanguage. Its title follows the current language, and choosing a language
 * applies it across the app and closes the screen.
 */
package com.im.stealthtalk.ui.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.fragments.settings.eFragmentSettingsLanguage
import com.im.stealthtalk.ui.recyclerviews.items.settings.eLanguageRecyclerItem
import com.im.stealthtalk.ui.view_models.eViewModelCall

class aSettingsLanguage : eActivity<eViewModelCall>(eViewModelCall::class.java), eFragmentSettingsLanguage.eActionListener
{
    override fun OnCreateView(_savedInstanceState : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View?
    {
        // request features for activity
        FeaturesAdd(2)
        return _layoutInflater.inflate(R.layout.activity_settings_language, _container, false)
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // set activity title
        SetTitle(eLocalizationControl.Get("settings_language"))
    }

    // Called by the language fragment with the chosen item; its content is passed to
    // eLocalizationControl.Update before finish, so the change is made while this activity is
    // still open.
    override fun OnLanguageSelected(_languageRecyclerItem : eLanguageRecyclerItem)
    {
        // update app localization
        eLocalizationControl.Update(_languageRecyclerItem.GetContent())
        // finish activity
        finish()
    }
}
