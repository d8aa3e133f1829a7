/*
 * Keeps the app's in-memory list of accounts, the per-user-mode limits and the running account
 * operations, and keeps them in step with the native layer. Commands such as switching, creating,
 * logging out or removing an account send a JNI event through eCore.EventSend. When that send
 * succeeds, most of them drop the current default, unload the core account and broadcast
 * eEventAccountUnloaded. Incoming JNI events reach OnJNIEventHandle, which routes known type codes
 * to private handlers that rebuild or patch the lists and usually send eEventAccountsUpdate. Any
 * other event is passed to every running operation and then to every account. Operations are added
 * only after Start() succeeds, and they leave the list through OnOperationComplete or
 * OnOperationFail.
 */
package com.im.stealthtalk.api.controls.accounts

import android.graphics.BitmapFactory
import android.net.Uri

import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRemoveAPIReason
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRemoveServerReason
import com.im.stealthtalk.api.controls.accounts.enums.eAccountBackupRemoveState
import com.im.stealthtalk.api.controls.accounts.enums.eAccountRemoveVirtualPhoneNumberOption
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupCreate
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupRestore
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountPush
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountVPNAccessDenied
import com.im.stealthtalk.api.controls.accounts.types.eAccount
import com.im.stealthtalk.api.controls.accounts.types.eAccountSettings
import com.im.stealthtalk.api.controls.accounts.types.eAccountUserModeSettingsPhoneNumberSettings
import com.im.stealthtalk.api.controls.accounts.types.eAccountUserModeSettingsPhoneNumberSettingsRegion
import com.im.stealthtalk.api.controls.accounts.types.ePrice
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventAccountRemoved
import com.im.stealthtalk.events.account.eEventBackupListUpdate
import com.im.stealthtalk.events.eEventAccountUnloaded
import com.im.stealthtalk.events.eEventAccountsUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRemove
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRemoveStateUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountCreateStart
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRemove
import com.im.stealthtalk.jni.events.account.eJNIEventAccountSettingsUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountVPNAccessDenied
import com.im.stealthtalk.jni.events.billing.eJNIEventAdCompanyGetAck
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountAdd
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountCreate
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountLoad
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountLogout
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountRemoved
import com.im.stealthtalk.jni.events.eJNIEventAccountsLoaded
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyPersonalInfoUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * Acts as eOperationOwner for the operations it starts, so they report back here when they
 * complete or fail.
 */
class eAccountsCtrl : eOperationOwner {

    companion object {
        private const val TAG = "eAccountsCtrl"
    }

    /**
     * Newest inserts go to the front; after a full load the last entry is a placeholder with an
     * empty guid and INVALID_ID. The entry with isDefault set is treated as current.
     */
    private val accounts = arrayListOf<eAccount>()
    /**
     * Holds one entry per user mode from the last settings update, and is replaced wholesale each
     * time.
     */
    private val settings = arrayListOf<eAccountSettings>()

    /**
     * Filled by splitting the ad-company ack link on commas and handed to newly created accounts;
     * stays empty until that ack arrives.
     */
    private var adCompanyLinks = emptyList<String>()

    /**
     * Running operations; an operation is added only after its Start() returns true.
     */
    private val operations = arrayListOf<eOperation>()

    /**
     * Returns the live backing list, so a caller holding it sees later clears and inserts.
     */
    fun Accounts(): List<eAccount> {
        return accounts
    }

    fun Settings(): List<eAccountSettings> {
        return settings
    }

    /**
     * Null when no account has isDefault set, for example right after AccountDefaultDrop or after
     * a load with more than one account.
     */
    fun AccountCurrent(): eAccount? {
        return accounts.firstOrNull { it.isDefault }
    }

    fun SettingsForUserMode(_userMode: eUserMode): eAccountSettings? {
        return settings.firstOrNull { it.userMode == _userMode }
    }

    //Control ------------------------------------------------------------------------------------------------------------------------------------
    fun MaxFileSizeAllowed(): Long {
        // Looks up settings by the user mode of the account that eCore reports as current. Returns
        // 0 when there is no current account or no settings for its mode; the next two getters use
        // the same lookup.
        return settings.firstOrNull { it.userMode == eCore.Get().AccountsCtrl()?.AccountCurrent()?.userMode }?.fileSizeToSendMax ?: 0L
    }

    fun MaxMonthTotalBytesToTransfer(): Long {
        return settings.firstOrNull { it.userMode == eCore.Get().AccountsCtrl()?.AccountCurrent()?.userMode }?.fileSizeTotalPerMonthMax ?: 0L
    }

    fun MaxCallParticipants(): Int {
        return settings.firstOrNull { it.userMode == eCore.Get().AccountsCtrl()?.AccountCurrent()?.userMode }?.callParticipantsCountMax ?: 0
    }

    fun TotalAvailableToSendThisMonth(): Long {
        val accountCurrentSettings = settings.firstOrNull { it.userMode == eCore.Get().AccountsCtrl()?.AccountCurrent()?.userMode } ?: return 0L
        // Plain difference with no floor: with a 100 MB monthly max and 30 MB already sent, this
        // gives 70 MB.
        return accountCurrentSettings.fileSizeTotalPerMonthMax - eCore.Get().FileTransferControl().currentMonthTransferredBytes
    }

    fun IsFileCanBeSend(_fileSize: Long): Boolean {
        val accountCurrentSettings = settings.firstOrNull { it.userMode == eCore.Get().AccountsCtrl()?.AccountCurrent()?.userMode } ?: return false
        // Both checks are strict: with a 10 MB per-file max a 10 MB file is refused, and with 5 MB
        // left this month a 5 MB file is also refused. With no settings for the current mode,
        // nothing can be sent.
        if (accountCurrentSettings.fileSizeToSendMax <= _fileSize ||
            accountCurrentSettings.fileSizeTotalPerMonthMax - eCore.Get().FileTransferControl().currentMonthTransferredBytes <= _fileSize) {
            return false
        }
        return true
    }

    fun IsVirtualPhoneNumberRegistrationPossible(): Boolean {
        // True as soon as any user mode with settings allows registration; false when no settings
        // have arrived yet. The local settings shadows the field.
        eUserMode.values().forEach { userMode ->
            val settings = SettingsForUserMode(userMode)
            if (settings != null) {
                if (settings.IsVirtualPhoneRegistrationPossible()) {
                    return true
                }
            }
        }
        return false
    }

    //Commands -----------------------------------------------------------------------------------------------------------------------------------
    /**
     * Create a backup of the current account, null if there is no current account
     */
    fun BackupCreate(): eOperationAccountBackupCreate? {
        return AccountCurrent()?.BackupCreate()
    }

    /**
     * Restore account backup
     */
    fun BackupRestore(_backupFile: Uri) {
        //Prevent multiple starts
        if (operations.any { it is eOperationAccountBackupRestore }) {
            return
        }

        val operation = eOperationAccountBackupRestore(this, _backupFile)
        // A restore that fails to start is stopped and never tracked, so a later call can try
        // again.
        if (operation.Start()) {
            operations.add(operation)
        } else {
            operation.Stop()
        }
    }

    fun OperationBackupRestore(): eOperationAccountBackupRestore? {
        // Returns the running restore, if any; it disappears once the operation completes or
        // fails.
        return operations.firstOrNull { it is eOperationAccountBackupRestore } as? eOperationAccountBackupRestore
    }

    fun BackupRemove(_backupPath: String) {
        // Fire-and-forget: the outcome comes back as state updates handled in
        // OnJNIEventBackupRemoveStateUpdate.
        val eventAccountBackupRemove = eJNIEventAccountBackupRemove()
        eventAccountBackupRemove.backupPath = _backupPath
        eCore.EventSend(eventAccountBackupRemove)
    }

    fun SwitchAccount(_guid: String) {
        // An unknown guid, or an account that is already current, makes this a no-op.
        val account = accounts.firstOrNull { it.guid == _guid } ?: return
        if (account.isDefault) {
            return
        }

        // Local state is touched only after the load request is accepted. Dropping the default
        // first also stops every running operation before the core account is unloaded.
        if (eCore.EventSend(eJNIEventAccountsAccountLoad(_guid))) {
            AccountDefaultDrop()

            eCore.Get().AccountUnload()

            eEventRouter.Send(eEventAccountUnloaded())
        } else {
            eLog.ERROR(TAG, "[SwitchAccount] FAIL")
        }
    }

    /**
     * Sends nothing to the native layer; it only clears the current flag, stops operations,
     * unloads and then broadcasts eEventAccountUnloaded.
     */
    fun SwitchToDefaultAccount() {
        AccountDefaultDrop()
        eCore.Get().AccountUnload()
        eEventRouter.Send(eEventAccountUnloaded())
    }

    fun CreateNewAccount() {
        // The new account itself is added later, when OnJNIEventAccountCreateStart arrives with
        // its guid.
        if (eCore.EventSend(eJNIEventAccountsAccountCreate())) {
            AccountDefaultDrop()

            eCore.Get().AccountUnload()

            eEventRouter.Send(eEventAccountUnloaded())
        } else {
            eLog.ERROR(TAG, "[CreateNewAccount] FAIL")
        }
    }

    fun CurrentAccountGuid(): String? {
        return accounts.firstOrNull { it.isDefault }?.guid
    }

    /**
     * Send account remove request
     */
    fun AccountRemove(_removeFiles: Boolean, _vpnOption: eAccountRemoveVirtualPhoneNumberOption) {
        // The second flag is true only for VPN_DELETE. Local data is cleared later, in
        // OnJNIEventAccountRemoveAck, not here.
        if (!eCore.EventSend(eJNIEventAccountRemove(_removeFiles, _vpnOption == eAccountRemoveVirtualPhoneNumberOption.VPN_DELETE))) {
            eLog.ERROR(TAG, "[AccountRemove] Can't send to JNI")
        }
    }

    fun AccountLogout() {
        val account = accounts.firstOrNull { it.isDefault } ?: return
        // The account leaves the local list as soon as the request is accepted; the unload happens
        // when OnJNIEventLogoutComplete arrives.
        if (eCore.EventSend(eJNIEventAccountsAccountLogout(account.guid))) {
            accounts.remove(account)
        } else {
            eLog.ERROR(TAG, "[AccountLogout] fail")
        }
    }

    fun PushNotificationReceived(
        _kind: Int,
        _uid: Int?,
        _timestamp: Long?,
        _flags: Int?,
        _level: Int?,
        _chatId: Long?,
        _text: String?,
        _sound: Int?,
        _badge: Int?,
    ) {
        // Each push gets its own operation, which is kept only when Start() returns true.
        val operation = eOperationAccountPush(this, _kind, _uid, _timestamp, _flags, _level, _chatId, _text, _sound, _badge)
        if (operation.Start()) {
            operations.add(operation)
        }
    }

    //Events -------------------------------------------------------------------------------------------------------------------------------------
    fun OnJNIEventHandle(_event: eJNIEvent) {
        // Each listed type code is consumed by its handler here and is not offered to operations
        // or accounts, except that the personal-info handler forwards to the matching account.
        when (_event.type) {
            1207 -> OnJNIEventPersonalInfoUpdate(_event.Cast())
            2328 -> OnJNIEventAccountVPNAccessDenied(_event.Cast())
            2317 -> OnJNIEventAccountRemoveAck()
            2327 -> OnJNIEventSettingsUpdate(_event.Cast())
            23001 -> OnJNIEventBackupRemoveStateUpdate(_event.Cast())
            4000 -> OnJNIEventAdActionsGetAck(_event.Cast())
            22000 -> OnJNIEventAccountCreateStart(_event.Cast())
            7000 -> OnJNIEventAccountsLoaded(_event.Cast())
            7007 -> OnJNIEventLogoutComplete()
            7004 -> OnJNIEventAccountsAdd(_event.Cast())
            7005 -> OnJNIEventAccountsRemoved(_event.Cast())
            else -> {
                // Unrouted events go to every operation first, then to every account.
                operations.forEach {
                    it.OnJNIEventHandle(_event)
                }

                accounts.forEach {
                    it.OnJNIEventHandle(_event)
                }
            }
        }
    }

    private fun OnJNIEventAccountsLoaded(_event: eJNIEventAccountsLoaded) {
        eLog.DEBUG(TAG, "[OnJNIEventAccountsLoaded]")

        // A load replaces the list wholesale, and the placeholder with an empty guid and
        // INVALID_ID is added first.
        accounts.clear()
        accounts.add(eAccount("", Int.INVALID_ID, null,null,null,null))

        // Each account is inserted at index 0, so the event's order is reversed and the
        // placeholder ends up last: loading A then B gives [B, A, placeholder]. A null guid
        // throws. A phone number starting with 00 becomes + followed by the rest, so 00123 gives
        // +123. A logo that BitmapFactory cannot decode gives a null avatar.
        _event.accounts?.forEach { account ->
            accounts.add(
                0,
                eAccount(
                    account.guid!!,
                    account.uidTRI,
                    phoneNumber = if (account.phoneNumber?.startsWith("00") == true) "+${account.phoneNumber!!.substring(2)}" else account.phoneNumber,
                    avatar = if (account.logo != null) BitmapFactory.decodeByteArray(account.logo, 0, account.logo!!.size) else null,
                    firstName = account.firstName,
                    lastName = account.lastName
                )
            )
        }

        // Only a single loaded account is made current automatically; with several, none is
        // current until another event or command picks one.
        if (_event.accounts?.size == 1) {
            accounts[0].isDefault = true
        }

        eLog.DEBUG(TAG, "[OnJNIEventAccountsLoaded] accounts: ${accounts.joinToString(transform = { it.phoneNumber ?: "n/a" })}")

        eEventRouter.Send(eEventAccountsUpdate())
    }

    private fun OnJNIEventAdActionsGetAck(_event: eJNIEventAdCompanyGetAck) {
        eLog.DEBUG(TAG, "[OnJNIEventAdActionsGetAck] link/${_event.link}")

        _event.link?.let {
            // Replaces the stored links; a null link keeps the previous ones.
            adCompanyLinks = it.split(",")
        }
    }

    private fun OnJNIEventAccountCreateStart(_event: eJNIEventAccountCreateStart) {
        eLog.DEBUG(TAG, "[OnJNIEventAccountCreateStart]")

        // A guid already in the list is treated as a reconnect and nothing changes.
        val account = accounts.firstOrNull { it.guid == _event.guid }
        if (account == null) {
            AccountDefaultDrop()
            val newAccount = eAccount(_event.guid!!, Int.INVALID_ID, null,null,null,null, true)
            accounts.add(0, newAccount)
            // Uses whatever links the ad-company ack stored before this point, or an empty list if
            // none arrived. The other accounts have already lost their default flag, and the
            // operations were stopped.
            newAccount.Create(adCompanyLinks)
        } else {//reconnect
            eLog.DEBUG(TAG, "[OnJNIEventAccountCreateStart] account reconnection")
        }
    }

    private fun OnJNIEventAccountsAdd(_event: eJNIEventAccountsAccountAdd) {
        eLog.DEBUG(TAG, "[OnJNIEventAccountsAdd] guid/${_event.guid}, pn/${_event.phoneNumber}")

        val account = accounts.firstOrNull { it.guid == _event.guid }
        if (account == null) {
            // An unknown guid is added at the front with its phone number normalized as in a full
            // load, but it is not made current.
            accounts.add(0, eAccount(_event.guid!!, _event.uidTRI, if (_event.phoneNumber?.startsWith("00") == true) "+${_event.phoneNumber!!.substring(2)}" else _event.phoneNumber,null,null,null))
        } else {
            // A known guid becomes the sole current account and takes the new uidTRI.
            accounts.forEach { eAccount -> eAccount.isDefault = false }
            account.uidTRI = _event.uidTRI
            account.isDefault = true
        }

        eEventRouter.Send(eEventAccountsUpdate())
    }

    private fun OnJNIEventAccountsRemoved(_event: eJNIEventAccountsAccountRemoved) {
        // A guid not in the list still sends the update event.
        val account = accounts.firstOrNull { it.guid == _event.guid }
        if (account != null) {
            accounts.remove(account)
        }

        eEventRouter.Send(eEventAccountsUpdate())

        // The removed object is still checked after removal: if it was current, the core account
        // is unloaded and eEventAccountUnloaded is broadcast.
        if (account?.isDefault == true) {//restart UI
            eLog.DEBUG(TAG, "[OnJNIEventAccountsRemoved] restart UI")
            eCore.Get().AccountUnload()

            eEventRouter.Send(eEventAccountUnloaded())
        }
    }

    private fun OnJNIEventPersonalInfoUpdate(_event: eJNIEventLobbyPersonalInfoUpdate) {
        eLog.DEBUG(TAG, "[OnJNIEventPersonalInfoUpdate] guid/${_event.guid}")
        val account = accounts.firstOrNull { it.guid == _event.guid }
        if (account != null) {
            // Marks the matching account current before letting it apply the event; an unknown
            // guid only triggers the update broadcast.
            account.isDefault = true
            account.OnJNIEventHandle(_event)
        }
        eEventRouter.Send(eEventAccountsUpdate())
    }

    private fun OnJNIEventLogoutComplete() {
        eLog.DEBUG(TAG, "[OnJNIEventLogoutComplete]")
        // AccountLogout already removed the account, so the flag drop may find nothing; operations
        // are still stopped before the unload.
        AccountDefaultDrop()

        eCore.Get().AccountUnload()
        eEventRouter.Send(eEventAccountUnloaded())
    }

    private fun OnJNIEventSettingsUpdate(_event: eJNIEventAccountSettingsUpdate) {
        // Settings are rebuilt from scratch; a null list in the event leaves none, so every limit
        // getter then returns 0.
        settings.clear()

        _event.settings?.forEach { eJNISettings ->
            eLog.DEBUG(TAG, "[OnJNIEventSettingsUpdate] userMode/${eUserMode.FromValue(eJNISettings.userMode)}")
            var phoneNumberSettings: eAccountUserModeSettingsPhoneNumberSettings? = null
            // Each entry overwrites phoneNumberSettings, so only the last one in the event is
            // kept; with no entries it stays null.
            eJNISettings.phoneNumberSettings?.forEach { eJNIPhoneNumberSettings ->
                eLog.DEBUG(TAG, "[OnJNIEventSettingsUpdate] regions/${eJNIPhoneNumberSettings.regions?.joinToString { "${it.country}${it.carrier}" }}")
                phoneNumberSettings = eAccountUserModeSettingsPhoneNumberSettings(
                    mode = eJNIPhoneNumberSettings.mode,
                    regions = eJNIPhoneNumberSettings.regions?.map { eAccountUserModeSettingsPhoneNumberSettingsRegion(it.country, it.carrier) }?.toList()
                )
            }
            // Copies each month count and cost pair; a null list yields an empty one.
            val prices = arrayListOf<ePrice>().also { prices -> eJNISettings.prices?.forEach { prices.add(ePrice(it.monthsCount, it.cost)) } }

            settings.add(
                eAccountSettings(
                    eUserMode.FromValue(eJNISettings.userMode),
                    eJNISettings.sizeToSendMax,
                    eJNISettings.sizeTotalPerMonthMax,
                    eJNISettings.callParticipantsCountMax,
                    eJNISettings.groupChatMembersCountMax,
                    eJNISettings.groupChannelMembersCountMax,
                    phoneNumberSettings,
                    prices
                )
            )
        }
    }

    /**
     * Clear all data linked to current account
     * When we receive response we erase all data linked with account
     */
    private fun OnJNIEventAccountRemoveAck() {
        // Listeners of eEventAccountRemoved get it only after every store below has been cleared
        // or finished.
        val core = eCore.Get()

        //History
        core.HistoryControl().Clear()
        //Address book
        core.AddressBookControl().Clear()

        //Clear control data
        core.AuthControl().Done()
        core.LobbyControl().Done()
        core.NotificationsControl().Done()
        core.AccountControl().RestoreInfo().Clear()
        eEventRouter.Send(eEventAccountRemoved())
    }

    private fun OnJNIEventAccountVPNAccessDenied(_event: eJNIEventAccountVPNAccessDenied) {
        // Passes the current account's phone number, or null if no account is current.
        val operation =
            eOperationAccountVPNAccessDenied(this, _event.hidEmail, eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber)
        // Same start pattern as a backup restore: a failed start is stopped and not tracked.
        if (operation.Start()) {
            operations.add(operation)
        } else {
            operation.Stop()
        }
    }

    private fun OnJNIEventBackupRemoveStateUpdate(_event: eJNIEventAccountBackupRemoveStateUpdate) {
        // Only four states produce a reaction; every other state returns without doing anything.
        when (eAccountBackupRemoveState.FromValue(_event.state)) {
            eAccountBackupRemoveState.S_SERVER_COMPLETE -> {
                eEventRouter.Send(eEventBackupListUpdate())
            }
            eAccountBackupRemoveState.S_FAIL_API_START -> {
                eCore.ShowAlarmTag("account_backup_remove_service_temporary_unavailable")
            }
            eAccountBackupRemoveState.S_FAIL_API_COMPLETE -> {
                // The result code is mapped to a reason; if that reason has no localized text, no
                // alarm is shown.
                eAccountBackupRemoveAPIReason.FromValue(_event.result).Lcz()?.let { eCore.ShowAlarm(it) }
            }
            eAccountBackupRemoveState.S_FAIL_SERVER_COMPLETE -> {
                eAccountBackupRemoveServerReason.FromValue(_event.result).Lcz()?.let { eCore.ShowAlarm(it) }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Called by an account whose creation has finished: it becomes the only default and the
     * account list is sent again.
     */
    fun AccountCreated(_guid: String) {
        // Sets the flag on matching accounts and clears it on all others in one pass, so no
        // account stays current if the guid is not in the list.
        accounts.forEach { it.isDefault = it.guid == _guid }
        eEventRouter.Send(eEventAccountsUpdate())
    }

    fun AccountVpnAccessDeniedOperationFind(): eOperationAccountVPNAccessDenied? {
        // Lets callers reach the running VPN access-denied operation; returns null once it
        // completes or fails.
        return operations.firstOrNull { it is eOperationAccountVPNAccessDenied } as? eOperationAccountVPNAccessDenied
    }

    //Internal -----------------------------------------------------------------------------------------------------------------------------------
    private fun AccountDefaultDrop() {
        eLog.DEBUG(TAG, "[AccountDefaultDrop]")
        // Clears only the first current account found, then stops every running operation;
        // stopping does not itself remove them from the list here.
        accounts.firstOrNull { it.isDefault }?.isDefault = false

        operations.forEach {
            it.Stop()
        }
    }

    override fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationComplete] operation/${_operation::class.java.simpleName}")
        // A finished backup restore leads to SwitchToDefaultAccount, which also stops every other
        // operation before this one is removed.
        when(_operation) {
            is eOperationAccountBackupRestore -> {
                //Switch to default user
                SwitchToDefaultAccount()
            }
        }
        operations.remove(_operation)
    }

    override fun OnOperationFail(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationFail] operation/${_operation::class.java.simpleName}")
        // Failure only forgets the operation; no account state changes.
        operations.remove(_operation)
    }
}
