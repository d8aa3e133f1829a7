/*
 * Publishes the current account's avatar, phone number, full name and support flag as LiveData for
 * the account settings screen. Init fills them from AccountCurrent when the core is ready and
 * always returns the base class's Init result. Event 105 re-reads the whole account, while event
 * 6001 replaces only the support flag with the value carried by the event.
 */
package com.im.stealthtalk.ui.view_models.settings

import android.graphics.Bitmap

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.lobby.eEventLobbyAccountIsSupportUpdate
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

@Suppress("MemberVisibilityCanBePrivate")
class eViewModelSettingsAccount : eViewModelCall()
{
    companion object
    {
        private const val TAG = "eViewModelSettingsAccount"
    }

    private val avatarLiveData = eMutableLiveData<Bitmap?>()
    private val accountNameLiveData = eMutableLiveData<String>()
    private val phoneNumberLiveData = eMutableLiveData<String>()
    /**
     * Starts at false, so observers get a value even before any account data is applied.
     */
    private val accountIsSupportLiveData = eMutableLiveData(false)

    fun ObserveAvatar(_owner: LifecycleOwner, _observer: Observer<Bitmap?>)
    {
        avatarLiveData.observe(_owner, _observer)
    }

    fun ObservePhoneNumber(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        phoneNumberLiveData.observe(_owner, _observer)
    }

    fun ObserveAccountName(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        accountNameLiveData.observe(_owner, _observer)
    }

    fun ObserveAccountIsSupport(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        accountIsSupportLiveData.observe(_owner, _observer)
    }

    override fun Init(): Boolean
    {
        // When the core is not ready, nothing is applied, but the base Init still runs and decides
        // the return value.
        if (eCore.IsInitialized() && eCore.Get().LobbyControl().IsContextCanWork())
            PersonalInfoApply()

        return super.Init()
    }

    override fun OnEvent(_event: eEvent)
    {
        when(_event.ID())
        {
            // personal info update
            105 -> { OnEventPersonalInfoUpdate() }
            // account support status update
            6001 -> { OnAccountIsSupportUpdate(_event.Cast() as eEventLobbyAccountIsSupportUpdate)}
            else -> { super.OnEvent(_event) }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private fun OnEventPersonalInfoUpdate()
    {
        PersonalInfoApply()
    }

    private fun OnAccountIsSupportUpdate(_event: eEventLobbyAccountIsSupportUpdate)
    {
        accountIsSupportLiveData.setValue(_event.isSupport)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private fun PersonalInfoApply()
    {
        eLog.DEBUG(TAG, "[PersonalInfoApply]")
        // With no current account, all four values stay as they were. The avatar may be null,
        // which is why its LiveData type is nullable.
        eCore.Get().AccountsCtrl().AccountCurrent()?.let {
            avatarLiveData.setValue(it.avatar)
            phoneNumberLiveData.setValue(it.phoneNumber)
            accountNameLiveData.setValue(it.FullName())
            accountIsSupportLiveData.setValue(it.isSupport)
        }
    }
}
