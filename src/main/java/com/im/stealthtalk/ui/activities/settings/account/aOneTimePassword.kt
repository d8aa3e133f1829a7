/*
 * One-time password settings screen that swaps its container between two fragments based on the
 * password held by its view model. Once the view exists, it observes that password and then runs
 * Init, closing itself if Init fails. A non-null password shows the exists fragment, and null
 * shows the empty one. The title is set from localized strings on each localization update.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.fragments.settings.one_time_password.eFragmentSettingsOneTimePasswordEmpty
import com.im.stealthtalk.ui.fragments.settings.one_time_password.eFragmentSettingsOneTimePasswordExists
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelSettingsOneTimePassword

class aOneTimePassword : eActivity<eViewModelSettingsOneTimePassword>(eViewModelSettingsOneTimePassword::class.java)
{
    companion object
    {
    }

    override fun OnCreateView(_savedInstanceState : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View?
    {
        // request features for activity
        FeaturesAdd(258)
        FeaturesRemove(128)
        return _layoutInflater.inflate(R.layout.activity_settings_one_time_password, _container, false)
    }

    /**
     * Observing starts before Init, so a password value that Init produces can already reach
     * OnPasswordUpdate; a false result from Init ends the activity.
     */
    override fun OnViewCreated(_savedInstanceState : Bundle?, _contentView : View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)

        // observe password
        GetViewModel().ObservePassword(this) { OnPasswordUpdate(it) }

        // init view model
        if (!GetViewModel().Init())
        {
            // finish activity
            finish()
        }
    }

    /**
     * For each password value, reuses a fragment already registered under the matching tag, as
     * after recreation, or builds a new one, then replaces the container with it. The two states
     * use different tags, so a lookup never returns the other state's fragment.
     */
    private fun OnPasswordUpdate(_password : String?)
    {
         if (_password != null)
         {
             // get exists fragment instance
             val fragment = supportFragmentManager.findFragmentByTag("com.app.stealthtalk.one_time_password.exist") ?: eFragmentSettingsOneTimePasswordExists()
             // load fragment
             supportFragmentManager.beginTransaction().replace(R.id.activity_settings_one_time_password_container, fragment, "com.app.stealthtalk.one_time_password.exist").commit()
         }
        else
         {
             // get empty fragment instance
             val fragment = supportFragmentManager.findFragmentByTag("com.app.stealthtalk.one_time_password.empty") ?: eFragmentSettingsOneTimePasswordEmpty()
             // load fragment
             supportFragmentManager.beginTransaction().replace(R.id.activity_settings_one_time_password_container, fragment, "com.app.stealthtalk.one_time_password.empty").commit()
         }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // set title
        SetTitle(eLocalizationControl.Get("settings_account_one_time_password"))
    }
}
