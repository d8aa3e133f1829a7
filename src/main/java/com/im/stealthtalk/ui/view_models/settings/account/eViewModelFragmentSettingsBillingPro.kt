/*
 * Backs a settings screen for one billing plan. It decides whether the plan may be offered, then
 * publishes the plan's purchase options, the countries its phone-number regions cover, and how the
 * plan ranks against the account's current mode. Init must run first: it reads the current account
 * and the per-mode settings from eCore and pushes the results into LiveData, which fragments read
 * through the Observe methods. Subclasses fix the user mode and pick the purchases that belong to
 * it. An event with ID 6000 re-runs the plan comparison.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.accounts.types.eCountryRecords
import com.im.stealthtalk.api.controls.billing.types.ePurchaseInfo
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

import java.util.Locale

/**
 * The mode given here goes to eViewModelFragmentSettingsBillingPlan, and every settings lookup and
 * comparison below uses its userMode.
 */
abstract class eViewModelFragmentSettingsBillingPro(
    _userMode: eUserMode
) : eViewModelFragmentSettingsBillingPlan(_userMode) {

    /**
     * Starts false, so observers get a definite value at once; the downgrade, upgrade and
     * availability flags start empty and deliver nothing until Init sets them.
     */
    private val isCurrentPlanLiveData: eMutableLiveData<Boolean> =
        eMutableLiveData<Boolean>(false)
    private val isDowngradeLiveData: eMutableLiveData<Boolean> =
        eMutableLiveData<Boolean>()
    private val isUpgradeLiveData: eMutableLiveData<Boolean> =
        eMutableLiveData<Boolean>()
    private val isBillingPlanAvailableLiveData: eMutableLiveData<Boolean> =
        eMutableLiveData<Boolean>()
    /**
     * Stays null until VirtualPhoneNumberCountriesUpdate runs, and stays null if no settings entry
     * matches this mode.
     */
    private val virtualPhoneNumberCountriesLiveData: eMutableLiveData<String?> =
        eMutableLiveData<String?>(null)

    /**
     * Protected so that subclasses can fill it from AvailablePurchaseUpdate with only their plan's
     * purchases.
     */
    protected  val purchasesInfoLiveData: eMutableLiveData<List<ePurchaseInfo>> =
        eMutableLiveData<List<ePurchaseInfo>>()

    fun ObservePurchasesInfo(_owner: LifecycleOwner, _observer: Observer<List<ePurchaseInfo>>) {
        purchasesInfoLiveData.observe(_owner, _observer)
    }

    fun ObserveIsCurrentPlan(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        isCurrentPlanLiveData.observe(_owner, _observer)
    }

    fun ObserveDowngrade(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        isDowngradeLiveData.observe(_owner, _observer)
    }

    fun ObserveUpgrade(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        isUpgradeLiveData.observe(_owner, _observer)
    }

    fun ObserveIsBillingPlanAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        isBillingPlanAvailableLiveData.observe(_owner, _observer)
    }

    fun ObserveVirtualPhoneCountries(_owner: LifecycleOwner, _observer: Observer<String?>) {
        virtualPhoneNumberCountriesLiveData.observe(_owner, _observer)
    }

    /**
     * Does nothing while eCore is uninitialized, so every flag keeps its starting value.
     */
    override fun Init() {
        super.Init()

        if (eCore.IsInitialized()) {
            // No current account counts as available. A non-virtual number is available without
            // calling IsBillingPlanAvailable, because || short-circuits. Only a virtual number
            // goes through the region check.
            val isAvailable = eCore.Get().AccountsCtrl()
                .AccountCurrent()
                ?.let { !it.isPhoneNumberVirtual() || IsBillingPlanAvailable() }
                ?: true

            isBillingPlanAvailableLiveData.value = isAvailable

            // When unavailable, none of the three updates runs, so the purchase list, the
            // countries and the plan flags keep their starting values.
            if (isAvailable) {
                AvailablePurchaseUpdate()
                VirtualPhoneNumberCountriesUpdate()
                CurrentPlanUpdate()
            }
        }
    }

    /**
     * Hands _id and the activity to PurchaseControl and does not wait for any outcome; the plan
     * flags change again only through OnEvent.
     */
    fun ApplyPurchase(_context: eActivity<*>, _id: Int) {
        eLog.DEBUG(javaClass.simpleName, "[ApplyPurchase] _id/$_id")

        eCore.Get().PurchaseControl()
            .PurchaseStart(_context, _id)
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Only ID 6000 is handled here and recomputes the plan flags; every other ID goes to
            // the parent handler.
            6000 -> CurrentPlanUpdate()
            else -> super.OnEvent(_event)
        }
    }

    /**
     * Called from Init only when the plan is available; implementations write the filtered list
     * into purchasesInfoLiveData.
     */
    protected abstract fun AvailablePurchaseUpdate()

    private fun CurrentPlanUpdate() {
        val logTag = this::class.java.simpleName
        eLog.DEBUG(logTag, "[CurrentPlanUpdate] userMode/${eCore.Get().AccountsCtrl().AccountCurrent()?.userMode}")
        val accountUserMode = eCore.Get().AccountsCtrl()
            .AccountCurrent()
            ?.userMode

        // With no current account or no mode on it, no flag changes. Each branch only ever writes
        // true to its own flag.
        accountUserMode?.let {
            when {
                it == userMode -> isCurrentPlanLiveData.value = true
                // An account mode that compares above this plan's mode marks the plan as a
                // downgrade, and one that compares below marks it as an upgrade.
                it.compareTo(userMode) > 0 -> isDowngradeLiveData.value = true
                it.compareTo(userMode) < 0 -> isUpgradeLiveData.value = true
            }
        }
    }

    /**
     * Returns false when no settings entry exists for this mode, when it has no regions, or when
     * there is no current phone number.
     */
    private fun IsBillingPlanAvailable(): Boolean {
        eLog.DEBUG(javaClass.simpleName, "[IsBillingPlanAvailable] userMode/$userMode, pn/${eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber}")
        // The first entry with this userMode wins, and later duplicates are ignored.
        val userModeSettings = eCore.Get().AccountsCtrl()
            .Settings().firstOrNull { it.userMode == userMode }

        userModeSettings?.let {
            eLog.DEBUG(javaClass.simpleName, "[IsBillingPlanAvailable] regions/${it.phoneNumberSettings?.regions?.joinToString { it.country + it.carrier }}")
        }

        // Available when the current phone number (digits only) starts with a region's country + carrier prefix
        return userModeSettings?.phoneNumberSettings?.regions?.any {
            eLog.DEBUG(javaClass.simpleName, "[IsBillingPlanAvailable] check region carrier/${it.carrier}, country/${it.country}")
            // Regions that lack a carrier or a country never match. Example: with country "1" and
            // carrier "555", the number "+1 555-0100" is cleaned to "15550100", which starts with
            // "1555" and so matches.
            it.carrier != null
                    && it.country != null
                    && eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber?.trim()?.let {
                        // Every character except digits and dots is removed before the prefix
                        // test.
                        phoneNumber -> phoneNumber.replace(Regex("[^\\d.]"), "")
                        }?.startsWith(it.country + it.carrier)
                ?: false
        } ?: false
    }

    /**
     * Turns the country codes of this mode's regions into country names in the current app locale,
     * for display.
     */
    private fun VirtualPhoneNumberCountriesUpdate() {
        val userModeSettings = eCore.Get().AccountsCtrl()
            .Settings().firstOrNull { it.userMode == userMode }

        val supportedCountries = userModeSettings
            ?.phoneNumberSettings
            ?.regions
            ?.filter { it.country != null }
            ?.map { it.country }
            ?.mapNotNull {
                // Codes get a "+" prefix for the lookup; codes with no record or no iso are
                // dropped without error.
                eCountryRecords.FindByCountryCode("+$it")
                    ?.iso
                    ?.let { iso -> Locale("", iso).getDisplayCountry(eLocalizationControl.LocaleCurrent()) }
            }
            ?.joinToString()

        eLog.DEBUG(javaClass.simpleName, "[VirtualPhoneNumberCountriesUpdate] supportedCountries/$supportedCountries")

        virtualPhoneNumberCountriesLiveData.value = supportedCountries
    }
}
