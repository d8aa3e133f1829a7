/*
 * Settings screen activity: it inflates the settings layout for its base activity, sends the
 * action bar home button to NavigateUp, and resets its title from the localized strings on each
 * localization update.
 */
package com.im.stealthtalk.ui.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.eViewModelCall

class aSettings : eActivity<eViewModelCall>(eViewModelCall::class.java)
{
    companion object
    {
    }

    override fun OnCreateView(_savedInstanceState : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View?
    {
        // request features for activity
        FeaturesAdd(258)
        return _layoutInflater.inflate(R.layout.activity_settings, _container, false)
    }

    override fun onOptionsItemSelected(_item : MenuItem) : Boolean
    {
        // check action bar button id
        if (_item.itemId == android.R.id.home)
        {
            // navigate up
            NavigateUp()
        }
        // The base handler is still called after NavigateUp, and its result is what this method
        // returns, for the home button and every other item.
        return super.onOptionsItemSelected(_item)
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("settings_actionbar_title"))
    }
}
