package com.im.stealthtalk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.settings.account.billing.aEnterpriseBilling
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.view_models.eViewModel

/**
 * Shown instead of the app while an enterprise account's plan has expired. It leaves for the main
 * screen once the user mode is no longer EXPIRED.
 */
class aEnterpriseFreeMode : eActivity<eViewModel>(eViewModel::class.java)
{
    companion object
    {
        private const val TAG = "aEnterpriseFreeMode"

        @JvmStatic
        fun Start(_context: Context)
        {
            val intent = Intent(_context, aEnterpriseFreeMode::class.java)
            // An instance already on top is reused instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            _context.startActivity(intent)
        }
    }

    private var captionView: TextView? = null
    private var commentView: TextView? = null
    private var contactUsView: TextView? = null
    private var activateButton: Button? = null

    /**
     * A RESULT_OK from the billing screen carries the address where the plan is paid.
     */
    private val startActivityBilling: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK)
                result.data?.getStringExtra("bundle_extra_text")?.let { url -> eUtilsUrl.URLOpen(url) }
        }

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View?
    {
        FeaturesRemove(128)

        val view = _layoutInflater.inflate(R.layout.activity_enterprise_free_mode, _container, false)
        captionView = view.findViewById(R.id.activity_enterprise_free_mode_caption)
        commentView = view.findViewById(R.id.activity_enterprise_free_mode_comment)
        contactUsView = view.findViewById(R.id.activity_enterprise_free_mode_contact_us)
        activateButton = view.findViewById(R.id.activity_enterprise_free_mode_activate_button)

        activateButton?.setOnClickListener {
            startActivityBilling.launch(Intent(this, aEnterpriseBilling::class.java)
                .putExtra("bundle_extra_id", eCore.Get().AccountsCtrl().AccountCurrent()?.userMode ?: eUserMode.PRO_1))
        }
        contactUsView?.setOnClickListener { eUtilsUrl.URLOpen("https://messenger.example/contact-us") }

        return view
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        // Publishes the current mode, so an account that is no longer expired leaves at once.
        GetViewModel().UserModeRefresh()
    }

    /**
     * Keeps the base class from starting this screen again for EXPIRED.
     */
    override fun IsBillingActivity(): Boolean
    {
        return true
    }

    override fun OnUserModeUpdate(_userMode: eUserMode?)
    {
        eLog.DEBUG(TAG, "[OnUserModeUpdate] _userMode/$_userMode")
        // A null or still expired mode keeps this screen. Any other mode, BLOCKED included, is
        // handled by the main screen.
        if (_userMode == null || _userMode == eUserMode.EXPIRED) return
        aMainActivity.Start(this)
        finish()
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("billing_service_expired"))

        captionView?.text = eLocalizationControl.Get("billing_service_expired")
        commentView?.text = eLocalizationControl.Get("billing_service_expired_comment")
        contactUsView?.text = eLocalizationControl.Get("about_link_contact_us")
        activateButton?.text = eLocalizationControl.Get("billing_notification_action_activate")
    }
}
