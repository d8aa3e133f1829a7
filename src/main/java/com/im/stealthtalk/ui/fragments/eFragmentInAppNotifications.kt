/*
 * Shows the in-app notification list and keeps it in sync with the view model. The view model
 * pushes either a full SparseArray of items or single post, remove and update events. Each of
 * these is applied to the recycler view, and updates and removals are matched by item ID. Clicking
 * a notification starts its action, such as a dialog, a settings screen or an authorization
 * prompt, and then asks the view model to remove that item. A restore-info click sets a wait flag.
 * The next authorized update then opens restore setup, and an abandon signal from the view model
 * clears the flag.
 */
package com.im.stealthtalk.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.ui.activities.settings.account.aSettingsAccount
import com.im.stealthtalk.ui.activities.settings.account.aSettingsBilling
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoSetup
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogBatteryRestrictionExplanation
import com.im.stealthtalk.ui.recyclerviews.eInAppNotificationRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.view_models.in_app_notifications.eViewModelInApp

class eFragmentInAppNotifications
	: eFragment<Any, eViewModelInApp>(null, eViewModelInApp::class.java),
	eInAppNotificationRecyclerView.eActionListener
{

	companion object
	{

		@JvmStatic
		fun NewInstance(): eFragmentInAppNotifications
		{
			return eFragmentInAppNotifications()
		}

	}

	// Assigned in onCreateView, before the observers are registered in onViewCreated, so every
	// observer callback can rely on it being initialized.
	private lateinit var inAppNotificationRecyclerView : eInAppNotificationRecyclerView;
	// True only between a restore-info click and either a successful authorization or an abandon
	// signal.
	private var waitAuthForRestoreInfoSet : Boolean = false;

	override fun onCreateView(
		_inflater: LayoutInflater,
		_container: ViewGroup?,
		_savedInstanceState: Bundle?
	): View?
	{
		val view = _inflater.inflate(R.layout.fragment_in_app_notifications, _container, false);

		inAppNotificationRecyclerView = view.findViewById(R.id.fragment_in_app_notifications_recycler_view);
		inAppNotificationRecyclerView.SetActionListener(this);

		return view;
	}

	override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
	{
		super.onViewCreated(_view, _savedInstanceState);

		// Bound to viewLifecycleOwner, so this observer detaches by itself when the view is
		// destroyed.
		val livedata = GetViewModel().AuthorizationWaitAbandonLiveData()
		livedata.observe(viewLifecycleOwner) {
			OnAuthorizationWaitAbandon(it);
		};

		// observeForever ignores lifecycle, so these four registrations must be paired with the
		// removeObserver calls in onDestroyView, or they would keep driving a recycler whose view
		// is gone.
		GetViewModel().GetInAppNotificationsLiveData().observeForever(updateAllObserver);
		GetViewModel().GetInAppNotificationPostedUiEvent().observeForever(addObserver);
		GetViewModel().GetInAppNotificationRemovedUiEvent().observeForever(deleteObserver);
		GetViewModel().GetInAppNotificationUpdatedUiEvent().observeForever(updateObserver);
	}

	override fun onDestroyView()
	{
		super.onDestroyView();

		GetViewModel().GetInAppNotificationsLiveData().removeObserver(updateAllObserver);
		GetViewModel().GetInAppNotificationPostedUiEvent().removeObserver(addObserver);
		GetViewModel().GetInAppNotificationRemovedUiEvent().removeObserver(deleteObserver);
		GetViewModel().GetInAppNotificationUpdatedUiEvent().removeObserver(updateObserver);
	}

	private fun OnAuthorizationWaitAbandon(_abandon : Boolean)
	{
		// A false value leaves the wait for authorization in place.
		if(_abandon == true)
		{
			waitAuthForRestoreInfoSet = false;
			GetViewModel().AuthorizationWaitDrop();
		};
	}

	private fun OnNotificationsUpdate(_items : SparseArray<eInAppNotificationRecyclerItem>)
	{
		inAppNotificationRecyclerView.ItemsSet(_items);
	}

	private fun OnNotificationPosted(_item : eInAppNotificationRecyclerItem)
	{
		inAppNotificationRecyclerView.ItemAdd(_item);
	}

	private fun OnNotificationRemoved(_idValue : Int)
	{
		// A negative index means the ID is not shown, so a removal for an item that was never
		// added is ignored.
		val index = inAppNotificationRecyclerView.FindById(_idValue);
		if(index < 0)
		{
			return;
		};

		inAppNotificationRecyclerView.ItemRemove(index);
		inAppNotificationRecyclerView.ItemsUpdateAll();
	}

	private fun OnNotificationUpdated(_item : eInAppNotificationRecyclerItem)
	{
		// An update whose ID is not in the list is dropped rather than added as a new row.
		val index = inAppNotificationRecyclerView.FindById(_item.ID());
		if(index < 0)
		{
			return;
		};

		inAppNotificationRecyclerView.ItemSet(index, _item);
	}

	override fun OnInAppNotificationClick(_item: eInAppNotificationRecyclerItem)
	{
		// Each handled ID removes the notification from the view model after starting its action.
		// An ID that matches no branch does nothing, and the notification stays.
		when(_item.ID())
		{
			R.id.inapp_notification_battery_restriction ->
			{
				val dialog = eAlertDialogBatteryRestrictionExplanation();
				dialog.show(childFragmentManager, "");

				GetViewModel().RemoveItem(_item.ID());
			};

			R.id.inapp_notification_billing_expired ->
			{
				aSettingsBilling.Start(requireContext());
				GetViewModel().RemoveItem(_item.ID());
			};

			R.id.inapp_notification_restore_info_not_set ->
			{
				// Set before the dialog opens so that OnAuthorizationUpdate knows to continue into
				// restore setup.
				waitAuthForRestoreInfoSet = true;
				eUtilsAuthorization.AuthorizationStartDialog(this, true);
				GetViewModel().RemoveItem(_item.ID());
			};

			R.id.inapp_notification_one_time_password ->
			{
				val intent = Intent(requireContext(), aSettingsAccount::class.java);

				intent.putExtra("com.app.stealthtalk.settings.otp_request", true);
				context?.startActivity(intent);

				GetViewModel().RemoveItem(_item.ID());
			};
		};
	}

	override fun OnAuthorizationUpdate(_authorizationUpdate: eEventAuthorizationUpdate)
	{
		super.OnAuthorizationUpdate(_authorizationUpdate);
		// Both conditions are needed. Clearing the flag first means later authorization updates do
		// not reopen restore setup.
		if(waitAuthForRestoreInfoSet == true &&
			_authorizationUpdate.isAuthorized == true)
		{
			waitAuthForRestoreInfoSet = false;
			eLog.DEBUG(TAG, "[OnAuthorizationUpdate] start restore setup");

			aRestoreInfoSetup.Start(requireActivity());
		};
	}

	// Kept as fields so the same instances given to observeForever can later be passed to
	// removeObserver.
	private val addObserver = Observer<eInAppNotificationRecyclerItem>
	{
			item ->
		OnNotificationPosted(item);
	};

	private val deleteObserver = Observer<Int>
	{
			integer ->
		OnNotificationRemoved(integer);
	};

	private val updateObserver = Observer<eInAppNotificationRecyclerItem>
	{
			item ->
		OnNotificationUpdated(item);
	};

	private val updateAllObserver = Observer<SparseArray<eInAppNotificationRecyclerItem>>
	{
			items ->
		OnNotificationsUpdate(items);
	};

	private val TAG : String = "eFragmentInAppNotifications";

}
