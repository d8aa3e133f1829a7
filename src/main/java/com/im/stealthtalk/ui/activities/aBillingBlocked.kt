/*
 * Shows a screen saying the billed service has expired, with an activate button and an info
 * button. Each button passes the choice to the billing control and then closes the task. The
 * activity also reacts to billing state changes: when the state becomes OK, it starts the splash
 * screen and removes itself. Its texts are filled from the localization control whenever
 * localization is updated.
 */
package com.im.stealthtalk.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.enums.eBillingState
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel

class aBillingBlocked : eActivity<eViewModel>(eViewModel::class.java) {
    companion object {
        private const val TAG = "aBillingBlocked"

        @JvmStatic
        fun Start() {
            val intent = Intent(eApplication.ApplicationContext(), aBillingBlocked::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            eApplication.Instance().startActivity(intent)
        }
    }

    override fun OnCreateView(
        bundle: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater,
    ): View? {
        FeaturesSet(0)
        return _layoutInflater.inflate(R.layout.activity_billing_blocked, _container, false)
    }

    override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)

        // Both handlers call finishAndRemoveTask rather than finish, so the task created by Start
        // is removed along with this screen.
        findViewById<Button>(R.id.activity_billing_blocked_activate_button).setOnClickListener {
            eCore.Get().BillingControl().NotificationActionActivate()
            finishAndRemoveTask()
        }

        findViewById<TextView>(R.id.activity_billing_blocked_info_button).setOnClickListener {
            eCore.Get().BillingControl().NotificationActionInfo()
            finishAndRemoveTask()
        }
    }

    /**
     * Only the OK state does anything; any other state leaves this screen in place. The splash
     * screen is started in a new task before this task is removed.
     */
    override fun OnBillingStateUpdate(_billingState: eBillingState) {
        eLog.DEBUG(TAG, "[OnBillingStateUpdate] _state/$_billingState")

        if (_billingState == eBillingState.OK) {
            eLog.DEBUG(TAG, "[OnBillingStateUpdate] start Splash and close")
            val intent = Intent(this, aSplash::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finishAndRemoveTask()
        }
    }

    /**
     * Sets the caption, the comment and both button labels from localization keys each time
     * localization is updated.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        findViewById<TextView>(R.id.activity_billing_blocked_caption).text = eLocalizationControl.Get("billing_service_expired")
        findViewById<TextView>(R.id.activity_billing_blocked_comment).text = eLocalizationControl.Get("billing_service_expired_comment")
        findViewById<Button>(R.id.activity_billing_blocked_activate_button).text = eLocalizationControl.Get("billing_notification_action_activate")
        findViewById<TextView>(R.id.activity_billing_blocked_info_button).text = eLocalizationControl.Get("billing_notification_action_info")
    }
}
