/*
 * Activity that shows the in-person verification permission fragment inside a generic placeholder
 * layout. OnCreateView sets feature flags and inflates the placeholder, OnViewCreated adds the
 * fragment only on a fresh start, and OnLocalizationUpdated sets the localized action bar title.
 */
package com.im.stealthtalk.ui.activities.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.fragments.eFragmentVerificationInPersonPermission
import com.im.stealthtalk.ui.view_models.eViewModel

/**
 * Explains the permissions in-person verification needs; the fragment's proceed button closes it.
 */
class aVerificationInPersonPermission : eActivity<eViewModel>(eViewModel::class.java)
{
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View?
    {
        FeaturesAdd(2)
        FeaturesRemove(128)

        // A shared placeholder layout; the fragment added in OnViewCreated supplies the screen
        // content.
        return _layoutInflater.inflate(R.layout.activity_with_fragment_placeholder, _container, false)
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        // A recreated activity gets its fragment back from the fragment manager.
        if (_savedInstanceState == null)
            // replace rather than add keeps at most one fragment in the holder; commit is
            // asynchronous, so the fragment appears after this method returns.
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_with_fragment_placeholder_holder, eFragmentVerificationInPersonPermission())
                .commit()
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("verification_in_person_actionbar_title"))
    }
}
