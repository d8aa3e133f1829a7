/*
 * Shows the trial billing plan screen by filling a layout's text views from values observed on a
 * view model. In onViewCreated the views are looked up first, then one observer per value is
 * registered against viewLifecycleOwner, and Init is called on the view model only after all
 * observers are in place. Billing state switches the space and limit views between shown and
 * hidden. The file transfer limit and its renew timestamp come from two separate observers and are
 * cached in two fields until CheckLimit can combine them. Fixed labels are set in
 * OnLocalizationUpdated, apart from the data handlers.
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
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsBillingTrial

class eFragmentSettingsBillingPlanTrial : eFragment<Any, eViewModelFragmentSettingsBillingTrial>(null, eViewModelFragmentSettingsBillingTrial::class.java) {

    /**
     * These view references stay null until onViewCreated binds them, and every handler reaches
     * them through ?., so an update that arrives before binding changes nothing.
     */
    private var caption: TextView? = null
    private var helpButton: ImageView? = null
    private var quotaTitle: TextView? = null
    private var quotaPerFile: TextView? = null
    private var quotaPerMonth: TextView? = null
    private var spaceView: FrameLayout? = null
    private var limitView: TextView? = null
    private var groupCallLimitTitle: TextView? = null
    private var groupCallLimit: TextView? = null

    /**
     * Both fields start at 0, which CheckLimit treats as not yet received. Each keeps the latest
     * value from its own observer so CheckLimit can use the two together.
     */
    private var limit: Long = 0L
    private var limitRenewDt: Long = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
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

        // Attaching callbacks
        helpButton?.setOnClickListener { eUtilsUrl.URLOpen("https://vendor.example/subscriptions") }

        // Configuring view
        this.view?.setBackgroundResource(R.drawable.billing_plan_background_current)

        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed
        // even if the fragment instance lives on.
        val viewModel = GetViewModel()
        viewModel.ObserveBillingState(viewLifecycleOwner) { OnBillingStateUpdate(it) }
        viewModel.ObserveQuotaPerFile(viewLifecycleOwner) { OnQuotaPerFileUpdated(it) }
        viewModel.ObserveQuotaPerMonth(viewLifecycleOwner) { OnQuotaPerMonthUpdate(it) }
        viewModel.ObserveFileTransferLimit(viewLifecycleOwner) { OnLimitUpdate(it) }
        viewModel.ObserveFileTransferRenewDt(viewLifecycleOwner) { OnLimitRenewDtUpdate(it) }
        viewModel.ObserveGroupCallLimit(viewLifecycleOwner) { OnGroupCallLimitUpdate(it) }

        viewModel.Init()
    }

    /**
     * INVALID and BLOCKED show the space and limit views, and OK hides them. Any other state
     * leaves their visibility as it was.
     */
    private fun OnBillingStateUpdate(state: eBillingState) {
        eLog.DEBUG(TAG, "[OnBillingStateUpdate] _billingState/$state")
        when (state) {
            eBillingState.INVALID, eBillingState.BLOCKED -> {
                spaceView?.visibility = View.VISIBLE
                limitView?.visibility = View.VISIBLE
            }
            eBillingState.OK -> {
                spaceView?.visibility = View.GONE
                limitView?.visibility = View.GONE
            }
            else -> Unit
        }
    }

    private fun OnQuotaPerFileUpdated(quotaPerFile: Long) {
        eLog.DEBUG(TAG, "[OnQuotaPerFileUpdated] _quotaPerFile/$quotaPerFile")
        this.quotaPerFile?.let {
            // The localized template receives the size already formatted as text by
            // eUtilsFile.FormatSize.
            it.text = String.format(eLocalizationControl.Get("billing_file_transfer_quota_file"), eUtilsFile.FormatSize(quotaPerFile))
        }
    }

    private fun OnQuotaPerMonthUpdate(quotaPerMonth: Long) {
        eLog.DEBUG(TAG, "[OnQuotaPerMonthUpdate] _quotaPerMonth/$quotaPerMonth")
        this.quotaPerMonth?.let {
            it.text = String.format(eLocalizationControl.Get("billing_file_transfer_quota_month"), eUtilsFile.FormatSize(quotaPerMonth))
        }
    }

    /**
     * Each of the two limit handlers stores its half and rechecks. The text therefore appears once
     * both halves have arrived, in whichever order they come.
     */
    private fun OnLimitUpdate(limit: Long) {
        this.limit = limit
        CheckLimit()
    }

    private fun OnLimitRenewDtUpdate(limitRenewDt: Long) {
        this.limitRenewDt = limitRenewDt
        CheckLimit()
    }

    private fun CheckLimit() {
        eLog.DEBUG(TAG, "[CheckLimit] limit/$limit, limitRenewDt/$limitRenewDt")
        // For example, a limit of 500 MB with a renew time of 0 writes nothing. When a positive
        // renew time arrives later, the text gets both values. If either value later drops to 0,
        // the earlier text stays because nothing here clears it.
        if (limit > 0 && limitRenewDt > 0) {
            this.limitView?.let {
                // The template takes two arguments in order: the formatted size, then the renew
                // date formatted by eTimestampBilling.
                it.text = String.format(
                    eLocalizationControl.Get("billing_file_transfer_current_limit"),
                    eUtilsFile.FormatSize(limit),
                    eTimestampBilling.ExpirationDateFormat(limitRenewDt)
                )
            }
        }
    }

    private fun OnGroupCallLimitUpdate(groupCallLimit: Int) {
        this.groupCallLimit?.let {
            // The Int count goes into the template as it is, with no size formatting.
            it.text = String.format(eLocalizationControl.Get("billing_group_call_limit"), groupCallLimit)
        }
    }

    /**
     * Only the fixed titles are refreshed here. Text built from data keeps its previous language
     * until its observer fires again.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        caption?.text = eLocalizationControl.Get("billing_service_trial")
        quotaTitle?.text = eLocalizationControl.Get("billing_file_transfer_quota_title")
        groupCallLimitTitle?.text = eLocalizationControl.Get("billing_group_call_limit_title")
    }

    companion object {
        private const val TAG = "eFragmentSettingsBillingPlanTrial"
    }

}
