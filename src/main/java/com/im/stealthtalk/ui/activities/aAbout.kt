package com.im.stealthtalk.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragmentAbout
import com.im.stealthtalk.ui.view_models.eViewModelCall

/**
 * About screen opened from the drawer; its content is eFragmentAbout.
 */
class aAbout : eActivity<eViewModelCall>(eViewModelCall::class.java)
{
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View?
    {
        // App bar back and the in-app notification bar, as in the other drawer screens.
        FeaturesAdd(258)

        return _layoutInflater.inflate(R.layout.activity_about, _container, false)
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        // A recreated activity gets its fragment back from the fragment manager.
        if (_savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_about_fragment, eFragmentAbout())
                .commit()
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("about"))
    }
}
