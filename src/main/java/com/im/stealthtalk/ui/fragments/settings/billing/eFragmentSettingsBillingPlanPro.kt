/*
 * Shows one paid billing plan for the given user mode as a card: caption, help link, file-transfer
 * quotas, group-call limit, virtual-number countries, selectable billing periods with a price, and
 * an action button. Every value arrives through the view model's observers registered in
 * onViewCreated, and each observer callback writes into the views cached in the nullable fields.
 * Plan-state updates (current, upgrade, downgrade) decide which rows are shown, the button label
 * and the card background. The button's click listener is swapped at runtime: by default it starts
 * BillingProlong, and once purchase periods exist it applies the purchase for the selected period.
 * The file-transfer limit text needs two values from separate observers, so both are kept in
 * fields until CheckLimit can format them together.
 */
package com.im.stealthtalk.ui.fragments.settings.billing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.google.android.material.tabs.TabLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.billing.types.ePurchaseInfo
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.activities.settings.account.billing.aEnterpriseBilling
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eTimestampBilling
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsBillingPro
import com.im.stealthtalk.utils.eUtilsConst

// *************************************************************************************************
// CLASS
// *************************************************************************************************

open class eFragmentSettingsBillingPlanPro<eViewModelClass : eViewModelFragmentSettingsBillingPro> (
    private val userMode: eUserMode,
    _viewModelClazz: Class<eViewModelClass>
) : eFragment<Any, eViewModelClass> (
    null,
    _viewModelClazz
) {

    // *********************************************************************************************
    // PUBLIC
    // *********************************************************************************************

    // override

    override fun onCreateView (_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return _inflater.inflate (R.layout.fragment_settings_billing_pro_plan, _container, false)
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)

        // Every view is looked up once here and cached; the handlers below use safe calls, so a
        // view missing from the layout is simply skipped.
        caption                     = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_caption)
        helpButton                  = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_help)
        expirationLabel             = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_expiration)
        quotaTitle                  = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_file_quota_title)
        quotaPerFile                = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_file_quota_per_file)
        quotaPerMonth               = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_file_quota_per_month)
        spaceView                   = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_space)
        limitView                   = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_limit)
        groupCallLimitTitle         = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_call_title)
        groupCallLimit              = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_call_limit)
        virtualPhoneIcon            = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_virtual_phone_icon)
        virtualPhoneTitle           = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_virtual_phone_title)
        VirtualPhoneLimit           = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_virtual_phone_limit)
        periodsTitle                = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_billing_periods_title)
        periodsView                 = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_billing_periods)
        priceView                   = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_price)
        button                      = _rootView.findViewById(R.id.fragment_settings_billing_pro_plan_button)

        caption?.run {
            text = userMode.Lcz()

            // Only enterprise builds show the mode-specific icon at the end of the caption, with 8
            // dp of padding converted to pixels.
            if (eUtilsConst.IsEnterprise) {
                compoundDrawablePadding                                = eExtensionsInt.DpToPixel(8).toInt()
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, userMode.ProModeIconResourceId(), 0)
            }
        }

        helpButton?.run {
            setOnClickListener ( View.OnClickListener { eUtilsUrl.URLOpen("https://messenger.example/subscriptions") } )
        }

        button?.run {
            text                    = eLocalizationControl.Get("billing_current_plan_upgrade")

            // Default action until OnPurchasesUpdate supplies periods; PurchaseUpdate later
            // replaces this listener with one that applies the selected purchase.
            setOnClickListener ( View.OnClickListener { BillingProlong() } )
        }

        periodsView?.run {
            addOnTabSelectedListener (
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected (_tab: TabLayout.Tab?)
                    {
                        // Tab positions map one to one onto purchasesInfo indices because tabs are
                        // added in list order; this guard keeps a stale tab from indexing past a
                        // shorter list, where List.get would throw.
                        if (_tab == null || purchasesInfo == null || _tab.position >= purchasesInfo!!.size)
                            return

                        PurchaseUpdate(_tab.position)
                    }

                    override fun onTabUnselected(_tab: TabLayout.Tab?) {}

                    override fun onTabReselected(_tab: TabLayout.Tab?) {}
                } )
        }

        // All observers use the view lifecycle owner, so callbacks stop when the view is destroyed
        // and the cached views are not written after that.
        GetViewModel().run {
            ObserveBillingExpirationDT(viewLifecycleOwner)
                { OnBillingExpirationDTUpdate(it) }

            ObserveQuotaPerFile(viewLifecycleOwner)
                { OnQuotaPerFileUpdated(it) }

            ObserveQuotaPerMonth(viewLifecycleOwner)
                { OnQuotaPerMonthUpdate(it) }

            ObserveFileTransferLimit(viewLifecycleOwner)
                { OnLimitUpdate(it) }

            ObserveFileTransferRenewDt(viewLifecycleOwner)
                { OnLimitRenewDtUpdate(it) }

            ObservePurchasesInfo(viewLifecycleOwner)
                { OnPurchasesUpdate(it) }

            ObserveGroupCallLimit(viewLifecycleOwner)
                { OnGroupCallLimitUpdate(it) }

            ObserveIsCurrentPlan(viewLifecycleOwner)
                { OnIsCurrentPlanUpdate(it) }

            ObserveDowngrade(viewLifecycleOwner)
                { OnDowngradeUpdate(it) }

            ObserveUpgrade(viewLifecycleOwner)
                { OnUpgradeUpdate(it) }

            ObserveIsBillingPlanAvailable(viewLifecycleOwner)
                { OnBillingPlanAvailable(it) }

            ObserveVirtualPhoneCountries(viewLifecycleOwner)
                { OnSupportedCountriesUpdate(it) }

            Init()
        }
    }

    // protected

    override fun OnLocalizationUpdated()
    {
        // Only the static section titles are relabelled here; texts built from observed values get
        // localized again only when their observer fires.
        super.OnLocalizationUpdated()

        quotaTitle?.text            = eLocalizationControl.Get("billing_file_transfer_quota_title")
        groupCallLimitTitle?.text   = eLocalizationControl.Get("billing_group_call_limit_title")
        virtualPhoneTitle?.text     = eLocalizationControl.Get("billing_plan_registration_virtual_phone_number_title")
        periodsTitle?.text          = eLocalizationControl.Get("billing_plan_pro_periods_title")
    }

    // private handlers

    private fun OnBillingExpirationDTUpdate (_expirationDT: Long)
    {
        // A non-positive timestamp is treated as no expiration and leaves the previous label text
        // unchanged.
        if (_expirationDT > 0) expirationLabel?.text =
            String.format(eLocalizationControl.Get("billing_current_plan_expiration_dt"),
                eTimestampBilling.ExpirationDateFormat(_expirationDT))
    }

    private fun OnQuotaPerFileUpdated (_quotaPerFile: Long)
    {
        eLog.DEBUG(this::class.java.simpleName, "[OnQuotaPerFileUpdated] _quotaPerFile/$_quotaPerFile")

        // The localized template receives the byte count already formatted as a readable size.
        quotaPerFile?.text =
            String.format(eLocalizationControl.Get("billing_file_transfer_quota_file"),
                eUtilsFile.FormatSize(_quotaPerFile))
    }

    private fun OnQuotaPerMonthUpdate (_quotaPerMonth: Long)
    {
        eLog.DEBUG(this::class.java.simpleName, "[OnQuotaPerMonthUpdate] _quotaPerMonth/$_quotaPerMonth")

        quotaPerMonth?.text =
            String.format(eLocalizationControl.Get("billing_file_transfer_quota_month"),
                eUtilsFile.FormatSize(_quotaPerMonth))
    }

    private fun OnLimitUpdate (_limit: Long)
    {
        // The limit text needs both the limit and its renew time, so each value is stored and
        // CheckLimit decides whether both are ready.
        limit = _limit
        CheckLimit()
    }

    private fun OnLimitRenewDtUpdate (_renew_dt: Long)
    {
        limitRenewDt = _renew_dt
        CheckLimit()
    }

    private fun OnPurchasesUpdate (_purchases: List<ePurchaseInfo>?)
    {
        eLog.DEBUG(this::class.java.simpleName, "[OnPurchasesUpdate] _purchases: " + _purchases?.joinToString { it.sku })
        // Stored before the views are rebuilt so the tab listener and PurchaseUpdate read the new
        // list.
        purchasesInfo = _purchases

        // With no periods the price and period selector are hidden and the button goes back to the
        // prolong action, undoing any purchase listener set for an earlier list.
        if (_purchases.isNullOrEmpty())
        {
            periodsTitle?.visibility                = View.GONE
            periodsView?.visibility                 = View.GONE

            priceView?.visibility                   = View.GONE

            button?.setOnClickListener( View.OnClickListener { BillingProlong() } )
        }
        else {
            periodsTitle?.visibility                = View.VISIBLE
            periodsView?.visibility                 = View.VISIBLE

            priceView?.visibility                   = View.VISIBLE

            periodsView?.run {
                // Old tabs are cleared so repeated updates do not append duplicates; each tab is
                // labelled with its period length in months.
                removeAllTabs()

                purchasesInfo?.forEach {
                    addTab ( newTab().apply { text = it.periodInMonth.toString() } )
                }

                selectTab(getTabAt(0))
                // Called directly so the price and purchase listener are set for the first period
                // without depending on the tab listener firing; the list is non-empty here, so
                // index 0 exists.
                PurchaseUpdate(0)
            }
        }
    }

    private fun OnGroupCallLimitUpdate (_limit: Int)
    {
        groupCallLimit?.text =
            String.format(eLocalizationControl.Get("billing_group_call_limit"),
                _limit)
    }

    private fun OnIsCurrentPlanUpdate (_current: Boolean)
    {
        // Expiration, spacer and limit rows belong only to the plan currently owned.
        expirationLabel?.visibility                 = if (_current) View.VISIBLE else View.GONE

        spaceView?.visibility                       = if (_current) View.VISIBLE else View.GONE
        limitView?.visibility                       = if (_current) View.VISIBLE else View.GONE

        if (_current) {
            button?.text                            =
                eLocalizationControl.Get("billing_current_plan_prolong")

            // Changes the background of the fragment's root view; it is null once the view is
            // gone, so the call is skipped then.
            view?.setBackgroundResource(R.drawable.billing_plan_background_current)
        }
    }

    private fun OnBillingPlanAvailable (_isAvailable: Boolean)
    {
        eLog.DEBUG(this::class.java.simpleName, "[OnBillingPlanAvailable] _isAvailable/$_isAvailable")

        // Hides the whole card when the plan cannot be offered.
        view?.visibility = if (_isAvailable) View.VISIBLE else View.GONE
    }

    private fun OnDowngradeUpdate (_isDowngrade: Boolean)
    {
        // These rows are hidden whatever the flag is, so their final visibility depends on which
        // of the current, downgrade and upgrade updates arrives last.
        expirationLabel?.visibility                 = View.GONE

        spaceView?.visibility                       = View.GONE
        limitView?.visibility                       = View.GONE

        if (_isDowngrade) {
            button?.text =
                eLocalizationControl.Get("billing_current_plan_downgrade")

            view?.setBackgroundResource(R.drawable.billing_plan_background)
        }
    }

    private fun OnSupportedCountriesUpdate (_countries: String?)
    {
        // Null hides the virtual number rows; any non-null string, even an empty one, shows them
        // with that text.
        val isVisible = _countries != null

        virtualPhoneIcon?.visibility    = if (isVisible) View.VISIBLE else View.GONE
        virtualPhoneTitle?.visibility   = if (isVisible) View.VISIBLE else View.GONE

        VirtualPhoneLimit?.visibility   = if (isVisible) View.VISIBLE else View.GONE
        VirtualPhoneLimit?.text         = _countries
    }

    private fun OnUpgradeUpdate (_isUpgrade: Boolean)
    {
        // Same pattern as OnDowngradeUpdate, but a true flag labels the button as an upgrade.
        expirationLabel?.visibility                 = View.GONE

        spaceView?.visibility                       = View.GONE
        limitView?.visibility                       = View.GONE

        if (_isUpgrade) {
            button?.text =
                eLocalizationControl.Get("billing_current_plan_upgrade")

            view?.setBackgroundResource(R.drawable.billing_plan_background)
        }
    }

    // private

    private fun PurchaseUpdate (_position: Int)
    {
        // Reads the purchase at the selected position; callers check that the position is inside
        // the list. For a 12-month entry the price text is built from "12" and that entry's price.
        purchasesInfo?.get(_position)?.run {
            priceView?.text =
                String.format(eLocalizationControl.Get("billing_plan_pro_periods_price"),
                    periodInMonth.toString(),
                    price)

            // The clicked view's context is cast to eActivity, so this button has to be hosted by
            // such an activity; the id of the selected purchase is what gets applied.
            button?.setOnClickListener( View.OnClickListener
                { GetViewModel().ApplyPurchase(it.context as eActivity<*>, id) } )
        }
    }

    private fun CheckLimit()
    {
        eLog.DEBUG(this::class.java.simpleName, "[CheckLimit] limit/$limit, limitRenewDt/$limitRenewDt")

        // Skips until both values are positive: with limit 500 MB and renew time still 0, nothing
        // is written; when the renew time arrives, the text shows the formatted size and date.
        if (limit <= 0 || limitRenewDt <= 0) return

        limitView?.text =
            String.format(eLocalizationControl.Get("billing_file_transfer_current_limit"),
                eUtilsFile.FormatSize(limit),
                eTimestampBilling.ExpirationDateFormat(limitRenewDt))
    }

    /**
     * Enterprise builds open the in-app billing screen for this user mode and wait for its result;
     * other builds open a web login page, choosing the production or development address by
     * IsMasterRelease.
     */
    private fun BillingProlong()
    {
        if (eUtilsConst.IsEnterprise)
            startActivityBilling.launch (
                Intent(requireActivity(), aEnterpriseBilling :: class.java)
                    .putExtra("bundle_extra_id", userMode.ToValue()) )
        else eUtilsUrl.URLOpen(
            if (eUtilsConst.IsMasterRelease) "https://account.messenger.example/site/login"
            else "https://dev.messenger.example/subscription/site/login")
    }

    // *********************************************************************************************
    // PRIVATE
    // *********************************************************************************************

    // private properties

    private var caption                                     : TextView? = null
    /**
     * Cached view references, set in onViewCreated and null until then.
     */
    private var helpButton                                  : ImageView? = null
    private var expirationLabel                             : TextView? = null
    private var quotaTitle                                  : TextView? = null
    private var quotaPerFile                                : TextView? = null
    private var quotaPerMonth                               : TextView? = null
    private var spaceView                                   : FrameLayout? = null
    private var limitView                                   : TextView? = null
    /**
     * Last observed transfer limit and its renew time; zero means not yet received, which
     * CheckLimit uses to wait for both.
     */
    private var limit                                       : Long = 0
    private var limitRenewDt                                : Long = 0
    private var groupCallLimitTitle                         : TextView? = null
    private var groupCallLimit                              : TextView? = null
    private var virtualPhoneIcon                            : ImageView? = null
    private var virtualPhoneTitle                           : TextView? = null
    private var VirtualPhoneLimit                           : TextView? = null
    private var periodsTitle                                : TextView? = null
    private var periodsView                                 : TabLayout? = null
    private var priceView                                   : TextView? = null
    private var button                                      : Button? = null

    /**
     * Purchase options for the period tabs, shared by OnPurchasesUpdate, the tab listener and
     * PurchaseUpdate.
     */
    private var purchasesInfo                               : List<ePurchaseInfo>? = null

    // private activity result launchers

    private val startActivityBilling: ActivityResultLauncher<Intent> =
        registerForActivityResult( ActivityResultContracts.StartActivityForResult() )
            { result ->
                eLog.DEBUG(this::class.java.simpleName, "[startActivityBilling]")

                // Registered in a property initializer, as the activity result API requires
                // registration before the fragment is started. On success, the billing screen may
                // return a link under "bundle_extra_text", which is then opened; a cancelled
                // result or a missing extra does nothing.
                if (result.resultCode == Activity.RESULT_OK) {
                    eLog.DEBUG(this::class.java.simpleName, "[startActivityBilling] RESULT_OK")

                    result.data?.getStringExtra("bundle_extra_text")?.let { url -> eUtilsUrl.URLOpen(url) }
                }
            }
}
