/*
 * Shows a screen for managing the participants of an active call. It inflates its layout, titles
 * itself from eLocalizationControl and closes once the view model reports that the call has
 * stopped.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.view_models.call.eViewModelCallActiveParticipantsManage

class aCallActiveParticipantsManage : eActivity<eViewModelCallActiveParticipantsManage>
(eViewModelCallActiveParticipantsManage::class.java)
{
    companion object
    {
        @JvmStatic
        fun Start(_context: Context)
        {
            _context.startActivity(Intent(_context, aCallActiveParticipantsManage::class.java))
        }
    }

    override fun OnCreateView(_savedInstanceState: Bundle?,
                              _container: ViewGroup,
                              _layoutInflater: LayoutInflater): View
    {
        FeaturesAdd(2)
        FeaturesRemove(128)
        return _layoutInflater.inflate(R.layout.activity_call_active_participants_manage,
                                       _container,
                                       false)
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        eLog.DEBUG("aCallActiveParticipantsManage", "[OnViewCreated]")
        // Bound to this activity's lifecycle. Every reported value is logged, but only true
        // finishes the screen.
        GetViewModel().ObserveCallStopped(this) { isStopped -> OnCallStopped(isStopped) }
    }

    private fun OnCallStopped(_isStopped: Boolean)
    {
        eLog.DEBUG("aCallActiveParticipantsManage", "[OnCallStopped] _isStopped/$_isStopped")
        if (_isStopped)
            finish()
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        // Re-read on each localization update so the title follows language changes.
        SetTitle(eLocalizationControl.Get("call_active_participants_manage_actionbar_title"))
    }

    /**
     * Tells the base class that this screen must not start an authorization request.
     */
    override fun IsAuthorizationRequestPossible() : Boolean { return false; }
}
