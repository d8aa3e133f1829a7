/*
 * Receives the billing broadcast and forwards its notification type to the billing control. An
 * intent is ignored unless its action is BILLING_ACTION and it carries a BILLING_ACTION_REASON
 * extra. The forwarding call is not made inside onReceive; it is posted through
 * eUtilsUiThread.PostWhenContextCanWork.
 */
package com.im.stealthtalk.api.controls.billing.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.im.stealthtalk.api.controls.billing.enums.eBillingNotificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eBillingBroadcastReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        eLog.DEBUG(eBillingBroadcastReceiver::class.java.simpleName, "[onReceive]")

        if (intent != null && intent.action != null && intent.action == BILLING_ACTION) {
            eLog.DEBUG(eBillingBroadcastReceiver::class.java.simpleName, "[onReceive] billing action")
            if(intent.hasExtra(BILLING_ACTION_REASON)) {
                eLog.DEBUG(eBillingBroadcastReceiver::class.java.simpleName, "[onReceive] reason is " + intent.getSerializableExtra(BILLING_ACTION_REASON))
                eUtilsUiThread.PostWhenContextCanWork {
                    // The extra is read again when the posted block runs and cast to
                    // eBillingNotificationType. A value of another type makes the cast throw at
                    // that point, not in onReceive.
                    eCore.Get().BillingControl().OnNotification(intent.getSerializableExtra(BILLING_ACTION_REASON) as eBillingNotificationType)
                }

            }
        }
    }

    companion object
    {
        const val BILLING_ACTION = "stealthtalk.broadcast.action.BILLING"

        const val BILLING_ACTION_REASON = "stealthtalk.broadcast.action.billing.reason"
    }

}
