package com.im.stealthtalk.ui.view_models.main

import android.app.ActivityManager
import android.content.Context
import android.os.Build

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.lobby.eEventLobbyAccountIsSupportUpdate
import com.im.stealthtalk.ui.activities.aAdCampaign
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItem
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItemAdd
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemBatteryRestriction
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

import java.util.ArrayList

/**
 * Main screen: the drawer's accounts, own personal info and support flag, the recent unread badge,
 * and the checks run when the screen is created or resumed.
 */
class eViewModelCallMain : eViewModelCall()
{
    companion object
    {
        private const val TAG = "eViewModelCallMain"
    }

    private val accountsLiveData = eMutableLiveData<ArrayList<eDrawerAccountItem>>()
    /**
     * Carries no data; Update() tells observers to re-read the current account.
     */
    private val personalInfoLiveData = eMutableLiveData<Void>(null)
    private val recentUnreadCountLiveData = eMutableLiveData(0)
    private val accountIsSupportLiveData = eMutableLiveData(false)

    /**
     * The current list is pushed once the observer is attached, so the drawer fills without
     * waiting for the next accounts event.
     */
    fun ObserveAccounts(_owner: LifecycleOwner, _observer: Observer<ArrayList<eDrawerAccountItem>>)
    {
        accountsLiveData.observe(_owner, _observer)
        AccountsUpdate()
    }

    fun ObserveAccountIsSupport(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        accountIsSupportLiveData.observe(_owner, _observer)
        if (eCore.IsInitialized())
            eCore.Get().AccountsCtrl().AccountCurrent()?.let { accountIsSupportLiveData.value = it.isSupport }
    }

    fun GetPersonalInfoLiveData(): LiveData<Void> = personalInfoLiveData

    fun GetRecentUnreadCountLiveData(): LiveData<Int>
    {
        RecentUnreadCountUpdate()
        return recentUnreadCountLiveData
    }

    /**
     * Publishes the current account's mode; the activity opens the blocked or free-mode screen.
     */
    fun UserModeCheck()
    {
        UserModeRefresh()
    }

    /**
     * Posts the battery restriction notice when the system restricts the app's background work.
     */
    fun BatteryOptimizationsCheck()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val activityManager = eApplication.ApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (activityManager.isBackgroundRestricted)
        {
            eLog.DEBUG(TAG, "[BatteryOptimizationsCheck] background restricted")
            eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemBatteryRestriction())
        }
    }

    /**
     * Without the contacts permission its request flow starts; the lists follow event 408.
     */
    fun PermissionContactsCheck()
    {
        if (!ePermission.CONTACTS.IsGranted())
            eCore.Get().AddressBookControl().PermissionRequest()
    }

    fun SwitchAccount(_guid: String)
    {
        eCore.Get().AccountsCtrl().SwitchAccount(_guid)
    }

    fun CreateNewAccount()
    {
        eCore.Get().AccountsCtrl().CreateNewAccount()
    }

    /**
     * Shows an ad-campaign link that arrived while the lobby was offline, once.
     */
    fun AdActionApply()
    {
        val link = eCore.Get().BillingControl().AdCompanyApply() ?: return
        eLog.DEBUG(TAG, "[AdActionApply] link/$link")
        eCore.Get().BillingControl().AdCompanyClean()
        aAdCampaign.Start(link)
    }

    override fun OnEvent(_event: eEvent)
    {
        when (_event.ID())
        {
            // Accounts list
            7000 -> AccountsUpdate()
            // Own personal info
            105 -> personalInfoLiveData.Update()
            // Support flag of the current account
            6001 -> accountIsSupportLiveData.value = _event.Cast<eEventLobbyAccountIsSupportUpdate>().isSupport
            // Recent sessions added, moved, updated, removed, or history cleared
            50, 601, 602, 603, 604, 605 -> RecentUnreadCountUpdate()
            else -> super.OnEvent(_event)
        }
    }

    /**
     * An account without a phone number is the one still being created; it becomes the add row.
     */
    private fun AccountsUpdate()
    {
        if (!eCore.IsInitialized()) return
        val items = ArrayList<eDrawerAccountItem>()
        for (account in eCore.Get().AccountsCtrl().Accounts())
        {
            if (account.phoneNumber == null)
                items.add(eDrawerAccountItemAdd())
            else
                items.add(eDrawerAccountItem(account.guid, account.phoneNumber, account.FullName(), account.avatar, account.isDefault))
        }
        accountsLiveData.value = items
    }

    /**
     * The badge shows the unread messages of all recent sessions together.
     */
    private fun RecentUnreadCountUpdate()
    {
        if (!eCore.IsInitialized()) return
        val count = eCore.Get().HistoryControl().RecentSessions().Items().sumOf { it.unreadCount }
        if (recentUnreadCountLiveData.value != count)
            recentUnreadCountLiveData.value = count
    }
}
