/*
 * Backs the account settings screen. Init reads the current account and the account settings
 * through eCore into live data, which the fragment watches through the Observe methods. OnEvent
 * re-reads the same sources when core events arrive. The toggle and erase methods only forward
 * commands to core controls, so shown values change only on a later refresh. An action passed to
 * AuthorizationRequestFor stays pending until the next authorized update publishes it once.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.controls.settings_control.enums.eAccountSettingsFieldType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationForgotStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.ui.view_models.settings.enums.eWaitingAuthForSettingsAccess

class eViewModelFragmentSettingsAccount: eViewModel() {
    companion object {
        private const val TAG = "eViewModelFragmentSettingsAccount"
    }

    private val authorizationGrantedLiveData = eMutableLiveData(eWaitingAuthForSettingsAccess.NOTHING)
    private val restoreInfoAvailableLiveData = eMutableLiveData(false)
    private val useRecoveryLiveData = eMutableLiveData(false)
    private val sdsDeleteAvailableLiveData = eMutableLiveData(false)
    private val keepAuthLiveData = eMutableLiveData(false)
    private val offlineWorkLiveData = eMutableLiveData(false)
    private val vpnAvailableLiveData = eMutableLiveData(false)

    /**
     * The action waiting for the authorization dialog to succeed. NOTHING means no request is
     * pending; any other value is used up by the next authorized update.
     */
    private var authorizationWaitFor = eWaitingAuthForSettingsAccess.NOTHING

    fun ObserveAuthorizationGrantedFor(_owner: LifecycleOwner, _observer: Observer<eWaitingAuthForSettingsAccess>) {
        authorizationGrantedLiveData.observe(_owner, _observer)
    }

    /**
     * Records the action before opening the dialog so that the resulting authorization update can
     * be matched to it. A second call before that update replaces the first action.
     */
    fun AuthorizationRequestFor(_fragment: Fragment, _action: eWaitingAuthForSettingsAccess) {
        authorizationWaitFor = _action
        eUtilsAuthorization.AuthorizationStartDialog(_fragment, true, false)
    }

    fun ObserveRestoreInfoAvailable(_owner : LifecycleOwner, _observer : Observer<Boolean>) {
        restoreInfoAvailableLiveData.observe(_owner, _observer)
    }

    fun ObserveUseRecoveryLiveData(_owner : LifecycleOwner, _observer : Observer<Boolean>) {
        useRecoveryLiveData.observe(_owner, _observer)
    }

    fun ObserveSDSDeleteAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        sdsDeleteAvailableLiveData.observe(_owner, _observer)
    }

    fun ObserveKeepAuth(_owner : LifecycleOwner, _observer : Observer<Boolean>) {
        keepAuthLiveData.observe(_owner, _observer)
    }

    fun ObserveSettingsOfflineWork(_owner : LifecycleOwner, _observer : Observer<Boolean>) {
        offlineWorkLiveData.observe(_owner, _observer)
    }

    fun ObserveVPNAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
        vpnAvailableLiveData.observe(_owner, _observer)
    }

    fun Init() {
        // SDS delete and restore-info state are read only when the core is initialized and its
        // lobby context can work. The refreshes after this block run either way.
        if(eCore.IsInitialized() && eCore.Get().LobbyControl().IsContextCanWork()) {
            sdsDeleteAvailableLiveData.value = eCore.Get().AccountsCtrl().AccountCurrent()?.isSDSDeleteAvailable
            OnRestoreInfoSet()
        }

        UseAccountRecoveryUpdate()
        KeepAuthUpdate()
        OfflineWorkUpdate()
        UserModeUpdate()
        VirtualPhoneNumberCheck()
    }

    /**
     * The toggle methods change only the stored setting and never touch the live data. The shown
     * values change when OnEventAccountSettingsUpdate re-reads settingsAccount.
     */
    fun UseRecoveryFieldToggle() {
        eCore.Get().SettingsControl().settingsAccount.ToggleFieldValue(eAccountSettingsFieldType.USE_ACCOUNT_RECOVERY)
    }

    fun KeepAuthToggle() {
        eCore.Get().SettingsControl().settingsAccount.ToggleFieldValue(eAccountSettingsFieldType.KEEP_AUTH)
    }

    fun OfflineWorkToggle() {
        eCore.Get().SettingsControl().settingsAccount.ToggleFieldValue(eAccountSettingsFieldType.OFFLINE_WORK)
    }

    /**
     * Both erase methods make the same call and differ only in the boolean argument: false here,
     * true in EraseChatsHistoryOnDevice.
     */
    fun EraseChatsHistoryForEveryone() {
        eLog.DEBUG(TAG, "[EraseChatsHistoryForEveryone]")
        eCore.Get().HistoryControl().EraseChatsHistory(-1, false);
    }

    fun EraseChatsHistoryOnDevice() {
        eLog.DEBUG(TAG, "[EraseChatsHistoryOnDevice]")
        eCore.Get().HistoryControl().EraseChatsHistory(-1, true);
    }

    // True when the account's phone number starts with the prefix of a region that allows virtual number registration
    fun IsAccountUseVirtualPhoneNumber(): Boolean {
        // Whitespace is trimmed and every character other than a digit or a dot is removed, so "+1
        // (555) 010" becomes "1555010" before prefix matching.
        val phoneNumber = eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber?.trim()?.replace("[^\\d.]".toRegex(), "")
        eLog.DEBUG(TAG, "[IsAccountUseVirtualPhoneNumber] phoneNumber/${phoneNumber}")
        if(phoneNumber != null) {
            val availVPN = eCore.Get().AccountsCtrl().Settings().filter {
                it.IsVirtualPhoneRegistrationPossible()
            }
            // Regions from all qualifying settings are merged and deduplicated by country and
            // carrier. Each prefix is country followed by carrier, so country "1" and carrier
            // "555" give "1555", which matches "1555010". A blank prefix is skipped because every
            // string starts with it.
            val avail = availVPN
                .flatMap { it.phoneNumberSettings!!.regions!! }
                .distinctBy { it.country to it.carrier }
                .any {
                    val prefix = it.country + it.carrier
                    eLog.DEBUG(TAG, "[IsAccountUseVirtualPhoneNumber] prefix/${prefix}")
                    prefix.isNotBlank() && phoneNumber.startsWith(prefix)
                }
            return avail
        }
        return false
    }

    /**
     * Handled IDs refresh the matching live data. Any other event goes to the base class so its
     * handling still runs.
     */
    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            6000 -> OnUserModeUpdate()
            302 -> OnEventAccountSettingsUpdate()
            1507 -> OnRestoreInfoSet()
            850 -> OnEventAuthorizationForgotStateUpdate(_event.Cast<eEventAuthorizationForgotStateUpdate>())
            else -> super.OnEvent(_event)
        }
    }

    /**
     * Refreshes the user mode and SDS delete availability together, since both are read from the
     * current account.
     */
    private fun OnUserModeUpdate() {
        UserModeUpdate()
        sdsDeleteAvailableLiveData.value = eCore.Get().AccountsCtrl().AccountCurrent()?.isSDSDeleteAvailable
    }

    private fun OnEventAccountSettingsUpdate() {
        eLog.DEBUG(TAG, "[OnAccountSettingsUpdate]")
        UseAccountRecoveryUpdate()
        KeepAuthUpdate()
        OfflineWorkUpdate()
    }

    private fun OnRestoreInfoSet() {
        eLog.DEBUG(TAG, "[OnRestoreInfoSet]")
        restoreInfoAvailableLiveData.value = eCore.Get().AccountControl().RestoreInfo().IsAvailable()
    }

    private fun OnEventAuthorizationForgotStateUpdate(_event: eEventAuthorizationForgotStateUpdate) {
        // Any forgot-flow state other than OPEN drops the pending action, so an authorization that
        // follows that flow does not grant it.
        if(_event.state != eOperationAuthorizationForgot.eState.OPEN) {
            authorizationWaitFor = eWaitingAuthForSettingsAccess.NOTHING
        }
    }

    /**
     * The base handler runs first. A pending action is published only on an authorized update and
     * is then cleared, so each request grants at most once; an unauthorized update leaves it
     * pending.
     */
    override fun OnEventAuthorizationUpdate(_event: eEventAuthorizationUpdate) {
        super.OnEventAuthorizationUpdate(_event)
        if(authorizationWaitFor != eWaitingAuthForSettingsAccess.NOTHING) {
            if(_event.isAuthorized) {
                authorizationGrantedLiveData.value = authorizationWaitFor
                authorizationWaitFor = eWaitingAuthForSettingsAccess.NOTHING
            }
        }
    }

    private fun UseAccountRecoveryUpdate() {
        useRecoveryLiveData.value = eCore.Get().SettingsControl().settingsAccount.useAccountRecovery
    }

    private fun KeepAuthUpdate() {
        keepAuthLiveData.value = eCore.Get().SettingsControl().settingsAccount.keepAuth
    }

    private fun OfflineWorkUpdate() {
        offlineWorkLiveData.value = eCore.Get().SettingsControl().settingsAccount.offlineWork
    }

    /**
     * userModeLiveData is inherited from eViewModel. With no current account it is set to null.
     */
    private fun UserModeUpdate() {
        val account = eCore.Get().AccountsCtrl().AccountCurrent()
        userModeLiveData.value = account?.userMode
    }

    /**
     * Uses the same prefix matching as IsAccountUseVirtualPhoneNumber but writes the result to
     * vpnAvailableLiveData. With no current account or phone number, the live data keeps its prior
     * value, which is false at start.
     */
    private fun VirtualPhoneNumberCheck() {
        eCore.Get().AccountsCtrl().AccountCurrent()
            ?.let {
                it.phoneNumber?.run {
                    val phoneNumber = this.trim().replace("[^\\d.]".toRegex(), "")
                    val avail = eCore.Get().AccountsCtrl().Settings().filter {
                        it.IsVirtualPhoneRegistrationPossible()
                    }.flatMap {
                        it.phoneNumberSettings!!.regions!!
                    }
                    .distinctBy { it.country to it.carrier }
                    .any {
                            val prefix = it.country + it.carrier
                            prefix.isNotBlank() && phoneNumber.startsWith(prefix)
                        }
                    vpnAvailableLiveData.value = avail
                }
            }
    }
}
