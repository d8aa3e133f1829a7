/*
 * Shows the billing settings screen by putting one child fragment per plan card into five
 * FrameLayout placeholders. onViewCreated looks up the placeholders, subscribes to the view
 * model's user-mode updates and then calls Init. Each update decides whether the free card
 * (BLOCKED or EXPIRED) and the trial card (TRIAL) are shown, and it attaches the three pro cards
 * every time. BillingPlanAttach makes a placeholder visible and creates a plan fragment only when
 * none with that tag is already in the child fragment manager, so repeated updates reuse the cards
 * already attached.
 */
package com.im.stealthtalk.ui.fragments.settings.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsBilling

class eFragmentSettingsBilling : eFragment<Any, eViewModelFragmentSettingsBilling>(null, eViewModelFragmentSettingsBilling::class.java) {
    companion object {
        /**
         * Each tag names one plan's child fragment in childFragmentManager, and BillingPlanAttach
         * looks it up to tell whether that card already exists.
         */
        private const val FRAGMENT_TAG_BILLING_PLAN_FREE = "FRAGMENT_TAG_BILLING_PLAN_FREE"
        private const val FRAGMENT_TAG_BILLING_PLAN_TRIAL = "FRAGMENT_TAG_BILLING_PLAN_TRIAL"
        private const val FRAGMENT_TAG_BILLING_PLAN_PRO_ONE = "FRAGMENT_TAG_BILLING_PLAN_PRO_ONE"
        private const val FRAGMENT_TAG_BILLING_PLAN_PRO_TWO = "FRAGMENT_TAG_BILLING_PLAN_PRO_TWO"
        private const val FRAGMENT_TAG_BILLING_PLAN_PRO_THREE = "FRAGMENT_TAG_BILLING_PLAN_PRO_THREE"

        private const val TAG = "eFragmentSettingsBilling"
    }

    /**
     * These placeholders are filled in onViewCreated and stay null before that; every use goes
     * through a null-safe call, so a missing view is skipped rather than crashing.
     */
    private var freePlanPlaceholder : FrameLayout? = null
    private var trialPlanPlaceholder : FrameLayout? = null
    private var proPlanOnePlaceholder : FrameLayout? = null
    private var proPlanTwoPlaceholder : FrameLayout? = null
    private var proPlanThreePlaceholder : FrameLayout? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_settings_billing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        freePlanPlaceholder = view.findViewById(R.id.fragment_settings_billing_free_plan_placeholder)
        trialPlanPlaceholder = view.findViewById(R.id.fragment_settings_billing_trial_plan_placeholder)
        proPlanOnePlaceholder = view.findViewById(R.id.fragment_settings_billing_pro_plan_one_placeholder)
        proPlanTwoPlaceholder = view.findViewById(R.id.fragment_settings_billing_pro_plan_two_placeholder)
        proPlanThreePlaceholder = view.findViewById(R.id.fragment_settings_billing_pro_plan_three_placeholder)

        val viewModel = GetViewModel()

        // The observer is bound to viewLifecycleOwner rather than the fragment, and it is
        // registered before Init is called.
        viewModel.ObserveUserMode(
                _owner = viewLifecycleOwner,
                _observer = { OnUserModeUpdate(it) }
        )

        viewModel.Init()
    }

    /**
     * The result depends on the mode. TRIAL hides the free card, attaches the trial card and
     * attaches all pro cards. EXPIRED attaches the free card and hides the trial card. A null mode
     * leaves the free and trial placeholders exactly as they were.
     */
    private fun OnUserModeUpdate(
            userMode: eUserMode?
    ) {
        eLog.DEBUG(TAG, "[OnBillingStateUpdate] _userMode/${userMode}")

        if(userMode != null) {
            if(userMode == eUserMode.BLOCKED || userMode == eUserMode.EXPIRED) {
                BillingPlanAttach(
                        placeholder = freePlanPlaceholder,
                        fragmentTag = FRAGMENT_TAG_BILLING_PLAN_FREE,
                        fragmentClass = eFragmentSettingsBillingPlanFree::class.java
                )
            } else {
                freePlanPlaceholder?.visibility = View.GONE
            }

            if(userMode == eUserMode.TRIAL) {
                BillingPlanAttach(
                        placeholder = trialPlanPlaceholder,
                        fragmentTag = FRAGMENT_TAG_BILLING_PLAN_TRIAL,
                        fragmentClass = eFragmentSettingsBillingPlanTrial::class.java
                )
            } else {
                trialPlanPlaceholder?.visibility = View.GONE
            }
        }

        // The pro cards are attached on every update, null mode included; after the first attach
        // each call only re-shows the placeholder.
        BillingPlanAttach(
                placeholder = proPlanOnePlaceholder,
                fragmentTag = FRAGMENT_TAG_BILLING_PLAN_PRO_ONE,
                fragmentClass = eFragmentSettingsBillingPlanProOne::class.java
        )

        BillingPlanAttach(
                placeholder = proPlanTwoPlaceholder,
                fragmentTag = FRAGMENT_TAG_BILLING_PLAN_PRO_TWO,
                fragmentClass = eFragmentSettingsBillingPlanProTwo::class.java
        )

        BillingPlanAttach(
                placeholder = proPlanThreePlaceholder,
                fragmentTag = FRAGMENT_TAG_BILLING_PLAN_PRO_THREE,
                fragmentClass = eFragmentSettingsBillingPlanProThree::class.java
        )
    }

    /**
     * Shows the given placeholder and makes sure it holds a fragment of fragmentClass under
     * fragmentTag, creating that fragment at most once per tag while it stays in the child
     * fragment manager.
     */
    private fun BillingPlanAttach(
            placeholder : FrameLayout?,
            fragmentTag : String,
            fragmentClass : Class<*>
    ) {
        eLog.DEBUG(TAG, "[BillingPlanAttach] _fragmentTag/${fragmentTag}")

        // With a null placeholder nothing happens at all: the placeholder is not shown, the lookup
        // is skipped and no fragment is created.
        placeholder?.let {
            placeholder.visibility = View.VISIBLE

            // The lookup by tag also finds child fragments that the fragment manager restored
            // after recreation, so those are not replaced by new instances.
            val fragmentExists = (childFragmentManager.findFragmentByTag(fragmentTag) as eFragment<*, *>?) != null

            if(!fragmentExists) {
                // Creating the fragment by reflection requires fragmentClass to have a public
                // no-argument constructor and to extend eFragment; otherwise this line throws.
                val fragment : eFragment<*, *> = fragmentClass.newInstance() as eFragment<*, *>

                // replace removes whatever fragment already sits in the placeholder's container,
                // and commit schedules the transaction instead of running it at once.
                childFragmentManager
                        .beginTransaction()
                        .replace(placeholder.id, fragment, fragmentTag)
                        .commit()
            }
        }
    }
}
