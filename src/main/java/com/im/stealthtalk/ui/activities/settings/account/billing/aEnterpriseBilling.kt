package com.im.stealthtalk.ui.activities.settings.account.billing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.utils.eUtilsConst

/**
 * Enterprise billing for one plan, given in "bundle_extra_id" as an eUserMode or its value. Enterprise
 * plans are paid on the account site: the button returns its address in "bundle_extra_text" with
 * RESULT_OK, and the caller opens it.
 */
class aEnterpriseBilling : eActivity<eViewModel>(eViewModel::class.java)
{
    companion object
    {
        private const val TAG = "aEnterpriseBilling"
        private const val BUNDLE_EXTRA_ID = "bundle_extra_id"
        private const val BUNDLE_EXTRA_TEXT = "bundle_extra_text"
    }

    private var userMode: eUserMode? = null
    private var captionView: TextView? = null
    private var commentView: TextView? = null
    private var contactUsView: TextView? = null
    private var button: Button? = null

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View?
    {
        FeaturesAdd(2)
        FeaturesRemove(128)

        // Callers pass either the enum or its ToValue() code.
        userMode = when (val extra = intent.extras?.get(BUNDLE_EXTRA_ID))
        {
            is eUserMode -> extra
            is Int -> eUserMode.FromValue(extra)
            else -> null
        }
        eLog.DEBUG(TAG, "[OnCreateView] userMode/$userMode")

        val view = _layoutInflater.inflate(R.layout.activity_enterprise_billing, _container, false)
        captionView = view.findViewById(R.id.activity_enterprise_billing_caption)
        commentView = view.findViewById(R.id.activity_enterprise_billing_comment)
        contactUsView = view.findViewById(R.id.activity_enterprise_billing_contact_us)
        button = view.findViewById(R.id.activity_enterprise_billing_button)

        userMode?.let {
            if (it.IsPRO())
                captionView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, it.ProModeIconResourceId(), 0)
        }

        button?.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra(BUNDLE_EXTRA_TEXT,
                if (eUtilsConst.IsMasterRelease) "https://account.messenger.example/site/login"
                else "https://dev.messenger.example/subscription/site/login"))
            finish()
        }
        contactUsView?.setOnClickListener { eUtilsUrl.URLOpen("https://messenger.example/contact-us") }

        return view
    }

    /**
     * Stays open whatever the user mode, so the expired enterprise redirect does not close it.
     */
    override fun IsBillingActivity(): Boolean
    {
        return true
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("settings_account_billing"))

        captionView?.text = userMode?.Lcz()
        commentView?.text = eLocalizationControl.Get("enterprise_billing_comment")
        contactUsView?.text = eLocalizationControl.Get("about_link_contact_us")
        // The plan the account already has is prolonged, any other one is an upgrade.
        val isCurrent = userMode != null && eCore.IsInitialized() && eCore.Get().AccountsCtrl().AccountCurrent()?.userMode == userMode
        button?.text = eLocalizationControl.Get(if (isCurrent) "billing_current_plan_prolong" else "billing_current_plan_upgrade")
    }
}
