/*
 * Shows, during an active call, a three-page picker for choosing a contact to attach to that call:
 * favorites, recent calls and partners. A ViewPager2 and a TabLayout are kept in step both ways,
 * so swiping selects the matching tab and tapping a tab moves the pager. Clicks from the
 * address-book pages and the recent list all go through the view model's OnPartnerToAddSelected.
 * On success the screen closes. On a restricted result a dialog is shown, chosen by whether the
 * contact's address-book record is blocked. The screen also closes itself whenever the view model
 * reports that the call has stopped.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.call_control.enums.eCallUserAttachResult
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBook
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookAttachFavorites
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookAttachPartners
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.view_models.eViewModelCallActiveAttach

/**
 * The class also implements the address-book and recent fragment listener interfaces, and the two
 * listener getters below are its overrides of them.
 */
class aCallActiveContactAttach : eActivity<eViewModelCallActiveAttach>
(eViewModelCallActiveAttach::class.java),
    eFragmentAddressBook.eActionListener, eFragmentRecent.eActionListener
{
    companion object
    {
        // Launches with a plain intent and no extras, so every piece of call state this screen
        // uses comes from its view model.
        @JvmStatic
        fun Start(_activity: Context)
        {
            _activity.startActivity(Intent(_activity, aCallActiveContactAttach::class.java))
        }
    }

    // Moves the tab selection along when the user swipes; the !! assumes the page position is one
    // of the three tabs added in InitTabLayout, which matches the adapter's count of 3.
    private val viewPagerCallback = object : ViewPager2.OnPageChangeCallback()
    {
        override fun onPageSelected(_position: Int)
        {
            super.onPageSelected(_position)

            eLog.DEBUG("aCallActiveContactAttach", "[onPageSelected] _position/$_position")

            GetTabLayout().getTabAt(_position)!!.select()
        }
    }

    override fun OnCreateView(_savedInstanceState: Bundle?,
                              _container: ViewGroup,
                              _layoutInflater: LayoutInflater): View
    {
        FeaturesAdd(66)
        FeaturesRemove(128)

        return _layoutInflater.inflate(R.layout.activity_call_active_contact_attach, _container, false)
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)

        // The adapter is set before setCurrentItem because the pager can only move to a page its
        // adapter reports. The page callback is registered after the initial jump to page 1, so
        // the matching tab is selected by hand just below.
        findViewById<ViewPager2>(R.id.activity_attach_contact_pager)
            .apply {

            adapter = ePagerAdapter(this@aCallActiveContactAttach)

            setCurrentItem(1)

            registerOnPageChangeCallback(viewPagerCallback)
        }

        // Relies on InitTabLayout having already added the tabs; if not, getTabAt returns null and
        // !! throws.
        GetTabLayout()
            .getTabAt(1)!!
            .select()

        // The observer is tied to this activity's lifecycle and forwards each reported value to
        // OnCallStopped.
        GetViewModel().ObserveCallStopped(this)
        {
            _isStopped -> OnCallStopped(_isStopped)
        }
    }

    // A false value is ignored; only true closes the screen.
    private fun OnCallStopped(_isStopped: Boolean)
    {
        if (_isStopped)
            finish()
    }

    // Tab order must match the adapter's positions: favorites icon at 0 maps to
    // eFragmentAddressBookAttachFavorites, recent at 1 to eFragmentRecent, and the im icon at 2 to
    // eFragmentAddressBookAttachPartners.
    override fun InitTabLayout(_tabLayout: TabLayout)
    {
        super.InitTabLayout(_tabLayout)

        _tabLayout.apply {

            tabGravity = TabLayout.GRAVITY_FILL

            setBackgroundResource(R.color.background_app_bar)

            tabSelectedIndicator
                .setTint(ContextCompat.getColor(this@aCallActiveContactAttach, R.color.primary_icon))

            setTabIconTint(ContextCompat.getColorStateList(this@aCallActiveContactAttach,
                                                           R.color.main_tab_color_selector))

            addTab(newTab().setIcon(R.drawable.main_tab_favorites))
            addTab(newTab().setIcon(R.drawable.main_tab_recent))
            addTab(newTab().setIcon(R.drawable.main_tab_im))

            // Handles the tab-to-pager direction of the sync; reselecting or leaving a tab needs
            // no action.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener
                {
                override fun onTabSelected(_tab: TabLayout.Tab)
                {
                    this@aCallActiveContactAttach.findViewById<ViewPager2>(R.id.activity_attach_contact_pager)
                        .setCurrentItem(_tab.position)
                }

                override fun onTabReselected(_tab: TabLayout.Tab) {}
                override fun onTabUnselected(_tab: TabLayout.Tab) {}
            })
        }
    }

    // The title is re-read from eLocalizationControl on every localization update, so a language
    // change also changes the title.
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        SetTitle(eLocalizationControl.Get("attach_contact_actionbar_title"))
    }

    // Click and long click both attempt the attach, but only click records a tracking event. Long
    // click returns true only for FAIL_ACTION_RESTRICTED. For example, a SUCCESS result finishes
    // the activity and still returns false.
    override fun GetABItemActionListener(): eABRecyclerView.eActionListener
    {
        return object : eABRecyclerView.eActionListener
        {
            override fun OnPartnerClick(_item: eABRecyclerItem)
            {
                // The event is chosen by IsCallSecure: true records ST_CALL_ST_USR_ATCH_START,
                // false records ST_CALL_SEC_USR_ATCH_START.
                if (GetViewModel().IsCallSecure())
                    eTracker.TrackSimpleEvent(eTracker.eAction.ST_CALL_ST_USR_ATCH_START)
                else
                    eTracker.TrackSimpleEvent(eTracker.eAction.ST_CALL_SEC_USR_ATCH_START)

                val __result = GetViewModel().OnPartnerToAddSelected(_item.Uid())
                if (__result == eCallUserAttachResult.SUCCESS)
                {
                    finish()
                }
                else if (__result == eCallUserAttachResult.FAIL_ACTION_RESTRICTED)
                {
                    // If the uid has no address-book record, no dialog is shown and the screen
                    // stays open. Otherwise a blocked user mode gets the partner-blocked dialog
                    // and any other mode gets the generic restriction dialog.
                    val __record = eCore.Get().AddressBookControl().Records()
                        .FindByUid(_item.Uid())
                    if (__record != null)
                    {
                        if (__record.UserMode().IsBlocked())
                            eAlertDialogPartnerBlocked()
                                .show(supportFragmentManager, null)
                        else
                            eAlertDialogUserActionRestricted()
                                .show(supportFragmentManager, null)
                    }
                }
            }

            // Same attach and dialog steps as OnPartnerClick, without the tracking event.
            override fun OnPartnerLongClick(_item: eABRecyclerItem): Boolean
            {
                val __result = GetViewModel().OnPartnerToAddSelected(_item.Uid())
                if (__result == eCallUserAttachResult.SUCCESS)
                {
                    finish()
                }
                else if (__result == eCallUserAttachResult.FAIL_ACTION_RESTRICTED)
                {
                    val __record = eCore.Get().AddressBookControl().Records()
                        .FindByUid(_item.Uid())
                    if (__record != null)
                    {
                        if (__record.UserMode().IsBlocked())
                            eAlertDialogPartnerBlocked()
                                .show(supportFragmentManager, null)
                        else
                            eAlertDialogUserActionRestricted()
                                .show(supportFragmentManager, null)
                    }
                    return true
                }
                return false
            }

            // Non-partner items get no handler, so they cannot be attached from these pages.
            override fun OnNonPartnerClick(_item: eABRecyclerItem) {}
        }
    }

    // Follows the same steps as the address-book listener, but keys the attach and the record
    // lookup on the recent item's abRecordUid rather than an address-book uid.
    override fun GetRecentItemActionListener(): eItemActionListener<eRecentItem>?
    {
        return object : eItemActionListener<eRecentItem>
        {
            override fun OnItemClick(_position: Int, _item: eRecentItem)
            {
                if (GetViewModel().IsCallSecure())
                    eTracker.TrackSimpleEvent(eTracker.eAction.ST_CALL_ST_USR_ATCH_START)
                else
                    eTracker.TrackSimpleEvent(eTracker.eAction.ST_CALL_SEC_USR_ATCH_START)

                val __result = GetViewModel().OnPartnerToAddSelected(_item.abRecordUid)
                if (__result == eCallUserAttachResult.SUCCESS)
                {
                    finish()
                }
                else if (__result == eCallUserAttachResult.FAIL_ACTION_RESTRICTED)
                {
                    val __record = eCore.Get().AddressBookControl().Records()
                        .FindByUid(_item.abRecordUid)
                    if (__record != null)
                    {
                        if (__record.UserMode().IsBlocked())
                            eAlertDialogPartnerBlocked()
                                .show(supportFragmentManager, null)
                        else
                            eAlertDialogUserActionRestricted()
                                .show(supportFragmentManager, null)
                    }
                }
            }

            /**
             * As in the address-book long click, true is returned only for FAIL_ACTION_RESTRICTED;
             * any other result, including SUCCESS, returns false.
             */
            override fun OnItemLongClick(_position: Int, _item: eRecentItem): Boolean
            {
                val __result = GetViewModel().OnPartnerToAddSelected(_item.abRecordUid)
                if (__result == eCallUserAttachResult.SUCCESS)
                {
                    finish()
                }
                else if (__result == eCallUserAttachResult.FAIL_ACTION_RESTRICTED)
                {
                    val __record = eCore.Get().AddressBookControl().Records()
                        .FindByUid(_item.abRecordUid)
                    if (__record != null)
                    {
                        if (__record.UserMode().IsBlocked())
                            eAlertDialogPartnerBlocked()
                                .show(supportFragmentManager, null)
                        else
                            eAlertDialogUserActionRestricted()
                                .show(supportFragmentManager, null)
                    }
                    return true
                }
                return false
            }
        }
    }

    // Tells the base class that this screen must not start an authorization request.
    override fun IsAuthorizationRequestPossible() : Boolean { return false; }

    // Creates each page fragment on demand by its position. The count is fixed at 3, and any
    // position outside 0 to 2 throws IllegalArgumentException.
    private class ePagerAdapter(_context: eActivity<*>) : FragmentStateAdapter(_context)
    {
        companion object {}

        override fun getItemCount(): Int
        {
            return 3
        }

        override fun createFragment(_position: Int): Fragment
        {
            return when (_position)
            {
                0 -> eFragmentAddressBookAttachFavorites()
                1 -> eFragmentRecent()
                2 -> eFragmentAddressBookAttachPartners()
                else -> throw IllegalArgumentException("Illegal position/$_position")
            }
        }
    }
}
