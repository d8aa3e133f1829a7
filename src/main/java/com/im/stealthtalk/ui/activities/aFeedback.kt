package com.im.stealthtalk.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragmentFeedback
import com.im.stealthtalk.ui.view_models.eViewModelCall

/**
 * Feedback form opened from the drawer; its content is eFragmentFeedback, which closes it once sent.
 */
class aFeedback : eActivity<eViewModelCall>(eViewModelCall::class.java)
{
    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View?
    {
        // App bar back (which carries the form's Send) and the in-app notification bar, as in About.
        FeaturesAdd(258)

        return _layoutInflater.inflate(R.layout.activity_feedback, _container, false)
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        if (_savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_feedback_fragment, eFragmentFeedback())
                .commit()
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("feedback"))
    }
}
