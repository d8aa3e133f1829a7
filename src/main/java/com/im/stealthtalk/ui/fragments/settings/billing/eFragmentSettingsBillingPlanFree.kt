/*
 * Shows the free-plan card: an expired-service caption, the file-transfer quotas per file and per
 * month, the current transfer limit with its renew date, the group-call limit, and a help button
 * that opens a web page. onViewCreated binds the views, sets the card background, registers six
 * observers on the view model and then calls Init. The limit and its renew date arrive through
 * separate observers. Each one stores its value in a field, and CheckLimit rewrites the limit text
 * only when both values are positive. Billing state toggles whether the space and limit views are
 * shown, and the fixed labels are refreshed in OnLocalizationUpdated.
 */
package com.im.stealthtalk.ui.fragments.settings.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.enums.eBillingState
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eTimestampBilling
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsBillingFree

class eFragmentSettingsBillingPlanFree : eFragment<Any, eViewModelFragmentSettingsBillingFree>(null, eViewModelFragmentSettingsBillingFree::class.java) {
    companion object {
        private const val TAG = "eFragmentSettingsBillingPlanFree"
    }

    private var caption : TextView? = null
    private var helpButton : ImageView? = null

    private var quotaTitle : TextView? = null
    private var quotaPerFile : TextView? = null
    private var quotaPerMonth : TextView? = null

    private var spaceView : FrameLayout? = null
    private var limitView : TextView? = null
    /**
     * A value of 0 here means no positive value has arrived yet, and it keeps CheckLimit from
     * writing the limit text.
     */
    private var limit : Long = 0
    private var limitRenewDt : Long = 0

    private var groupCallLimitTitle : TextView? = null
    private var groupCallLimit : TextView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings_billing_free_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        caption = view.findViewById(R.id.fragment_settings_billing_free_plan_caption)
        helpButton = view.findViewById(R.id.fragment_settings_billing_free_plan_help)
        quotaTitle = view.findViewById(R.id.fragment_settings_billing_free_plan_file_quota_title)
        quotaPerFile = view.findViewById(R.id.fragment_settings_billing_free_plan_file_quota_per_file)
        quotaPerMonth = view.findViewById(R.id.fragment_settings_billing_free_plan_file_quota_per_month)
        spaceView = view.findViewById(R.id.fragment_settings_billing_free_plan_space)
        limitView = view.findViewById(R.id.fragment_settings_billing_free_plan_limit)
        groupCallLimitTitle = view.findViewById(R.id.fragment_settings_billing_free_plan_call_title)
        groupCallLimit = view.findViewById(R.id.fragment_settings_billing_free_plan_call_limit)

        // The click opens a fixed web address through eUtilsUrl.URLOpen.
        helpButton?.setOnClickListener {
            eUtilsUrl.URLOpen("https://messenger.example/subscriptions")
        }

        // getView() returns the view inflated in onCreateView and is non-null here, so the card
        // always gets the billing_plan_background_current drawable.
        getView()?.setBackgroundResource(R.drawable.billing_plan_background_current)

        val viewModel = GetViewModel()

        viewModel.ObserveBillingState(
                _owner = viewLifecycleOwner,
                _observer = { OnBillingStateUpdate(it) }
        )

        viewModel.ObserveQuotaPerFile(
                _owner = viewLifecycleOwner,
                _observer = { OnQuotaPerFileUpdated(it) }
        )

        viewModel.ObserveQuotaPerMonth(
                _owner = viewLifecycleOwner,
                _observer = { OnQuotaPerMonthUpdate(it) }
        )

        viewModel.ObserveFileTransferLimit(
                _owner = viewLifecycleOwner,
                _observer = { OnLimitUpdate(it) }
        )

        viewModel.ObserveFileTransferRenewDt(
                _owner = viewLifecycleOwner,
                _observer = { OnLimitRenewDtUpdate(it) }
        )

        viewModel.ObserveGroupCallLimit(
                _owner = viewLifecycleOwner,
                _observer = { OnGroupCallLimitUpdate(it) }
        )

        viewModel.Init()
    }

    /** OBSERVERS **/

    private fun OnBillingStateUpdate(
            billingState : eBillingState
    ) {
        eLog.DEBUG(TAG, "[OnBillingStateUpdate] _billingState/$billingState")
        // INVALID and BLOCKED show the space and limit views, and OK hides them. Any other state
        // leaves their visibility as the previous update set it.
        when(billingState) {
            eBillingState.INVALID,
            eBillingState.BLOCKED -> {
                spaceView?.visibility = View.VISIBLE
                limitView?.visibility = View.VISIBLE
            }

            eBillingState.OK -> {
                spaceView?.visibility = View.GONE
                limitView?.visibility = View.GONE
            }

            else -> {}
        }
    }

    private fun OnQuotaPerFileUpdated(
            quota : Long
    ) {
        eLog.DEBUG(TAG, "[OnQuotaPerFileUpdated] _quotaPerFile/${quota}")

        // The localized string is a format pattern whose single argument is the size already
        // formatted by eUtilsFile.FormatSize.
        quotaPerFile?.let {
            val text = eLocalizationControl.Get("billing_file_transfer_quota_file")
            val sizeFormatted = eUtilsFile.FormatSize(quota)

            quotaPerFile?.text = String.format(text, sizeFormatted)
        }
    }

    private fun OnQuotaPerMonthUpdate(
            quota : Long
    ) {
        eLog.DEBUG(TAG, "[OnQuotaPerMonthUpdate] _quotaPerMonth/${quota}")

        quotaPerMonth?.let {
            val text = eLocalizationControl.Get("billing_file_transfer_quota_month")
            val sizeFormatted = eUtilsFile.FormatSize(quota)

            quotaPerMonth?.text = String.format(text, sizeFormatted)
        }
    }

    private fun OnLimitUpdate(
            limit : Long
    ) {
        // The new limit is stored and checked together with the renew date held from an earlier
        // update.
        this.limit = limit

        CheckLimit()
    }

    private fun OnLimitRenewDtUpdate(
            renewDt : Long
    ) {
        this.limitRenewDt = renewDt

        CheckLimit()
    }

    /**
     * Worked case: a limit of 500 arrives while limitRenewDt is still 0, so nothing is written.
     * When a positive renew date arrives, both values are formatted into the text. If either value
     * later drops to 0 or below, the old text stays on screen.
     */
    private fun CheckLimit() {
        eLog.DEBUG(TAG, "[CheckLimit] limit/$limit, limitRenewDt/$limitRenewDt")

        if(limit > 0 && limitRenewDt > 0) {
            limitView?.let {
                val text = eLocalizationControl.Get("billing_file_transfer_current_limit")
                val sizeFormatted = eUtilsFile.FormatSize(limit)
                val renewDtFormatted = eTimestampBilling.ExpirationDateFormat(limitRenewDt)

                // The pattern takes two arguments in this order: the formatted size first, then
                // the formatted renew date.
                limitView?.text = String.format(text, sizeFormatted, renewDtFormatted)
            }
        }
    }

    private fun OnGroupCallLimitUpdate(
            limit : Int
    ) {
        groupCallLimit?.let {
            val limitText = eLocalizationControl.Get("billing_group_call_limit")
            // The Int limit is put into the pattern as is, without size formatting.
            val limitTextFormatted = String.format(limitText, limit)

            it.text = limitTextFormatted
        }
    }

    /** OVERRIDES **/

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        caption?.text = eLocalizationControl.Get("billing_service_expired")

        quotaTitle?.text = eLocalizationControl.Get("billing_file_transfer_quota_title")

        groupCallLimitTitle?.text = eLocalizationControl.Get("billing_group_call_limit_title")
    }
}
