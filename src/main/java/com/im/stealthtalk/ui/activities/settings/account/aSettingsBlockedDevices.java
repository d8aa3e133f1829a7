/*
 * Settings screen with two swipeable pages, alerts and devices, each a fragment held by the inner
 * ePagerAdapter. OnCreateView builds the pager. OnViewCreated calls GetBlockedDevices on
 * AccountControl and makes swipes select the matching tab. InitTabLayout adds two tabs in fragment
 * order and makes tab taps move the pager. The screen closes when an authorization update leaves
 * the account unauthorized.
 */
package com.im.stealthtalk.ui.activities.settings.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate;
import com.im.stealthtalk.ui.activities.eActivity;
import com.im.stealthtalk.ui.custom_elements.eDevicesBlockedTab;
import com.im.stealthtalk.ui.fragments.eFragment;
import com.im.stealthtalk.ui.fragments.settings.blocked_devices.eFragmentSettingsBlockedDevicesAlert;
import com.im.stealthtalk.ui.fragments.settings.blocked_devices.eFragmentSettingsBlockedDevicesDevices;
import com.im.stealthtalk.ui.view_models.eViewModelCall;

import java.util.Objects;

public class aSettingsBlockedDevices extends eActivity<eViewModelCall>
{
	private ViewPager pagerView = null;

	private ePagerAdapter pagerAdapter = null;

	public aSettingsBlockedDevices()
	{
		super(eViewModelCall.class);
	}

	@Override
	protected View OnCreateView(Bundle savedInstanceState, ViewGroup root, LayoutInflater inflater)
	{
		FeaturesAdd(66);

		View view = inflater.inflate(R.layout.activity_settings_blocked_devices, root, false);
		// The adapter creates both page fragments at once in its constructor, using the activity's
		// support fragment manager.
		pagerAdapter = new ePagerAdapter(getSupportFragmentManager());
		pagerView = view.findViewById(R.id.activity_settings_blocked_devices_pager);
		pagerView.setAdapter(pagerAdapter);
		// R.color.white is passed as a drawable resource id, and with a margin of 0 there is no
		// gap between pages for it to fill.
		pagerView.setPageMarginDrawable(R.color.white);
		pagerView.setPageMargin(0);

		return view;
	}

	@Override
	protected void OnViewCreated(Bundle savedInstanceState, View view)
	{
		super.OnViewCreated(savedInstanceState, view);

		eCore.Get().AccountControl().GetBlockedDevices();

		pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the tab row in step with swipes. requireNonNull throws if the tab layout
				// has fewer tabs than the pager has pages, so the two counts must stay equal.
				Objects.requireNonNull(GetTabLayout().getTabAt(position)).select();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	protected void InitTabLayout(TabLayout tabLayout)
	{
		super.InitTabLayout(tabLayout);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setBackgroundResource(R.color.background_app_bar);

		tabLayout.getTabSelectedIndicator().setTint(ContextCompat.getColor(this, R.color.primary_icon));
		tabLayout.setTabIconTint(ContextCompat.getColorStateList(this, R.color.main_tab_color_selector));


		// Create Tabs
		tabLayout.addTab(tabLayout.newTab().setCustomView(new eDevicesBlockedTab(this, R.id.blocked_devices_tab_alerts,
				eLocalizationControl.Get("settings_blocked_devices_alerts").toUpperCase())));

		// Tab order must match ePagerAdapter, alerts at position 0 and devices at 1, because both
		// listeners map positions one to one.
		tabLayout.addTab(tabLayout.newTab().setCustomView(new eDevicesBlockedTab(this, R.id.blocked_devices_tab_devices,
				eLocalizationControl.Get("settings_blocked_devices_devices").toUpperCase())));


		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Smooth-scrolls to the tapped tab's page. If that page is already showing,
				// ViewPager fires no page-selected callback, so the two listeners do not loop.
				pagerView.setCurrentItem(tab.getPosition(), true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
			}
		});
	}

	@Override
	protected void OnAuthorizationUpdate(eEventAuthorizationUpdate event)
	{
		super.OnAuthorizationUpdate(event);

		// Any authorization update that leaves the account unauthorized closes this screen.
		if (!eCore.Get().AuthControl().IsAuthorized())
			finish();
	}

	@Override
	protected void OnLocalizationUpdated()
	{
		super.OnLocalizationUpdated();
		SetTitle(eLocalizationControl.Get("settings_blocked_devices_title"));
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Pager
	private class ePagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Fixes the page count at two; getCount reads fragments.length, so adding a page means
		 * raising this number and filling the new slot.
		 */
		private final int FRAGMENTS_COUNT = 2;
		private final eFragment[] fragments = new eFragment[FRAGMENTS_COUNT];

		private ePagerAdapter(FragmentManager fragmentMgr)
		{
			super(fragmentMgr);

			// Slots 0 and 1 must line up with getPageTitle and with the tab order.
			fragments[0] = new eFragmentSettingsBlockedDevicesAlert();
			fragments[1] = new eFragmentSettingsBlockedDevicesDevices();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments[position];
		}

		@Override
		public int getCount()
		{
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles repeat the tab labels without upper-casing; any other position yields null.
			if (0 == position)
				return eLocalizationControl.Get("settings_blocked_devices_alerts");
			else if (1 == position)
				return eLocalizationControl.Get("settings_blocked_devices_devices");
			else
				return null;
		}
	}
}
