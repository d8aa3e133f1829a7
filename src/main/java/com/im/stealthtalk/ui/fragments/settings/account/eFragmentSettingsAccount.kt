/*
 * Builds the account settings screen in code as a grouped list of items and sends every item's
 * click through one dispatcher, while view model observers keep each item's check state, comment,
 * title and visibility in step. A click may open an activity, toggle a flag, show a confirmation
 * dialog, or ask the view model for authorization. Authorized actions resume only when the view
 * model reports the granted request through OnAuthorizationGrantedFor. Erase confirmations come
 * back through a child fragment result listener. Views are found again by id, so the ids set in
 * onCreateView must match the ids used in every handler.
 */
package com.im.stealthtalk.ui.fragments.settings.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.backup.aAccountBackup
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.activities.settings.account.aOneTimePassword
import com.im.stealthtalk.ui.activities.settings.account.aSettingsAccountRemoveVirtualPhoneNumber
import com.im.stealthtalk.ui.activities.settings.account.aSettingsBilling
import com.im.stealthtalk.ui.activities.settings.account.aSettingsAuthorizationDropTimeout
import com.im.stealthtalk.ui.activities.settings.account.aSettingsBlockedDevices
import com.im.stealthtalk.ui.activities.settings.authorization.aAuthorizationSetup
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoSetup
import com.im.stealthtalk.ui.activities.settings.restore_info.aRestoreInfoUpdate
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogAccountLogoutConfirm
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogSettingsAccountRemove
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogSettingsEraseChatsHistoryForEveryone
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogSettingsEraseChatsHistoryOnDevice
import com.im.stealthtalk.ui.custom_elements.eSettingsGroupDivider
import com.im.stealthtalk.ui.custom_elements.eSettingsGroupHeader
import com.im.stealthtalk.ui.custom_elements.eSettingsItem
import com.im.stealthtalk.ui.custom_elements.eSettingsItemBool
import com.im.stealthtalk.ui.custom_elements.eSettingsItemCommented
import com.im.stealthtalk.ui.custom_elements.eSettingsItemDivider
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelFragmentSettingsAccount
import com.im.stealthtalk.ui.view_models.settings.enums.eWaitingAuthForSettingsAccess
import com.im.stealthtalk.utils.eUtilsConst

/**
 * Mirrors state published by eViewModelFragmentSettingsAccount, reached through GetViewModel, into
 * the settings items, and sends user actions back to it; the one direct read of core state is the
 * restore info check in OnAuthorizationGrantedFor.
 */
class eFragmentSettingsAccount : eFragment<Any, eViewModelFragmentSettingsAccount>(null, eViewModelFragmentSettingsAccount::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate on childFragmentManager with this fragment as owner, so it stays
        // in place across view recreation. It receives results from dialogs shown on
        // childFragmentManager, such as the two erase dialogs. Example: a bundle with id
        // alert_dialog_settings_erase_chats_history_on_device and the positive result calls
        // EraseChatsHistoryOnDevice.
        childFragmentManager.setFragmentResultListener("bundle_extra_dialog_result_key", this) { _, bundle ->
            val id = bundle.getInt("bundle_extra_dialog_result_id")
            val result = bundle.getString("bundle_extra_dialog_result")
            // Any other result, including a missing string that reads as null, ends the callback
            // without acting.
            if (result != "bundle_extra_dialog_result_positive") {
                return@setFragmentResultListener
            }

            // Ids without a branch, such as those of the logout or account removal dialogs, pass
            // through with no effect.
            when(id) {
                R.id.alert_dialog_settings_erase_chats_history_for_everyone -> {
                    GetViewModel().EraseChatsHistoryForEveryone()
                }

                R.id.alert_dialog_settings_erase_chats_history_on_device -> {
                    GetViewModel().EraseChatsHistoryOnDevice()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        eLog.DEBUG("eFragmentSettingsAccount", "[onCreateView]")

        // The generic settings layout supplies only an empty container; all items are added below,
        // and the order of addView calls is the order on screen.
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val rootView = view.findViewById<LinearLayout>(R.id.fragment_settings_container)

        // Each header and item gets a fixed id. OnSettingsItemClick dispatches on that id, and the
        // update and localization handlers find the view again by it.
        rootView.addView(eSettingsGroupHeader(getActivity(), R.id.settings_account_header_service, "settings_account_group_header_service"))
        val OneTimePassword = eSettingsItem(getActivity(), R.id.settings_account_one_time_password, R.drawable.ic_one_time_password, "settings_account_one_time_password")
        rootView.addView(OneTimePassword)
        OneTimePassword.setOnClickListener{ OnSettingsItemClick (it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        // Starts with a null comment; OnUserModeUpdate later fills it through SetValueString with
        // the localized user mode.
        val Billing = eSettingsItemCommented(getActivity(), R.id.settings_account_billing, R.drawable.ic_settings_account_subscription, "settings_account_billing", null)
        rootView.addView(Billing)
        Billing.setOnClickListener{ OnSettingsItemClick (it) }

        // This divider gets its own id, unlike the others, so OnVPNAvailable can show and hide it
        // together with the virtual phone number item below.
        val ItemDivider = eSettingsItemDivider(getActivity())
        ItemDivider.id = R.id.settings_account_virtual_phone_number_settings_divider
        rootView.addView(ItemDivider)
        ItemDivider.visibility = View.GONE

        val ManageVPN = eSettingsItem(getActivity(), R.id.settings_account_virtual_phone_number_settings, R.drawable.ic_settings_account_vpn, "settings_account_manage_virtual_phone_number")
        rootView.addView(ManageVPN)
        ManageVPN.setOnClickListener{ OnSettingsItemClick(it) }
        // The item and its divider start GONE and stay hidden until the VPN observer reports true.
        ManageVPN.visibility = View.GONE

        rootView.addView(eSettingsGroupDivider(getActivity()))
        rootView.addView(eSettingsGroupHeader(getActivity(), R.id.settings_account_header_security, "settings_account_group_header_security"))

        // A boolean item, built with the inflater's context. Its check state is set from the view
        // model through CheckUpdate, and OnKeepAuth reads that state to pick the toggle path.
        val KeepAuth = eSettingsItemBool(inflater.context, R.id.settings_account_keep_auth, R.drawable.ic_settings_account_keep_auth, "settings_account_keep_auth")
        rootView.addView(KeepAuth)
        KeepAuth.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val DropTimeout = eSettingsItem(getActivity(), R.id.settings_account_auth_drop_timeout, R.drawable.ic_settings_account_keep_auth, "settings_account_auth_drop_timeout")
        rootView.addView(DropTimeout)
        DropTimeout.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val StealthMode = eSettingsItem(getActivity(), R.id.settings_account_stealth_mode_method, R.drawable.ic_settings_account_passcode_change, "settings_account_stealth_mode_method")
        rootView.addView(StealthMode)
        StealthMode.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        // This id carries the fragment_ prefix, unlike its neighbours; lookups in
        // OnUseAccountRecoveryUpdate and OnLocalizationUpdated must use it exactly.
        val UseRecovery = eSettingsItemBool(inflater.context, R.id.fragment_settings_account_use_recovery, R.drawable.ic_settings_account_use_recovery, "restore_info_use_recovery")
        rootView.addView(UseRecovery)
        UseRecovery.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val ChangeRestoreInfo = eSettingsItem(getActivity(), R.id.settings_account_restore_information, R.drawable.settings_restore_info, "settings_account_restore_info_change")
        rootView.addView(ChangeRestoreInfo)
        ChangeRestoreInfo.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val OfflineWork = eSettingsItemBool(inflater.context, R.id.settings_account_offline_work, R.drawable.ic_settings_account_offline_work, "settings_account_offline_work")
        rootView.addView(OfflineWork)
        OfflineWork.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val BlockedDevices = eSettingsItem(getActivity(), R.id.settings_account_blocked_devices, R.drawable.settings_blocked_devices, "settings_account_blocked_devices")
        rootView.addView(BlockedDevices)
        BlockedDevices.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsGroupDivider(getActivity()))
        rootView.addView(eSettingsGroupHeader(getActivity(), R.id.settings_account_group_title_chat, "settings_account_group_header_chat"))
        // Visible by default; OnSDSDeleteAvailableUpdate hides it when the view model reports
        // false.
        val EraseChatsHistoryForEveryone = eSettingsItem(getActivity(), R.id.settings_account_erase_chats_history_for_everyone, R.drawable.settings_erase_chats_history_for_everyone, "settings_account_erase_chats_history_for_everyone")
        rootView.addView(EraseChatsHistoryForEveryone)
        EraseChatsHistoryForEveryone.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val EraseChatsHistoryOnDevice = eSettingsItem(getActivity(), R.id.settings_account_erase_chats_history_on_device, R.drawable.settings_erase_chats_history_on_device, "settings_account_erase_chats_history_on_device")
        rootView.addView(EraseChatsHistoryOnDevice)
        EraseChatsHistoryOnDevice.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsGroupDivider(getActivity()))
        rootView.addView(eSettingsGroupHeader(getActivity(), R.id.settings_account_group_title_account, "settings_account_group_header_account"))

        val BackupAccount = eSettingsItem(getActivity(), R.id.fragment_settings_account_backup, R.drawable.ic_settings_account_backup, "settings_account_backup_account")
        rootView.addView(BackupAccount)
        BackupAccount.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val LogoutAccount = eSettingsItem(getActivity(), R.id.fragment_settings_account_logout, R.drawable.ic_settings_account_logout, "settings_account_logout_account")
        rootView.addView(LogoutAccount)
        LogoutAccount.setOnClickListener{ OnSettingsItemClick(it) }

        rootView.addView(eSettingsItemDivider(getActivity()))
        val DeleteAccount = eSettingsItem(getActivity(), R.id.settings_account_delete_account, R.drawable.ic_settings_account_remove_account, "settings_account_delete_account")
        rootView.addView(DeleteAccount)
        DeleteAccount.setOnClickListener{ OnSettingsItemClick(it) }

        // Returns the inflated root, not the inner container that received the items.
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every observer is tied to the view lifecycle owner, so callbacks stop with the view and
        // never reach views from a destroyed layout. Each handler still null-checks getView() and
        // the looked-up item.
        GetViewModel().ObserveAuthorizationGrantedFor(getViewLifecycleOwner()) { data -> OnAuthorizationGrantedFor(data) }
        GetViewModel().ObserveSDSDeleteAvailable(getViewLifecycleOwner()) { isAvailable -> OnSDSDeleteAvailableUpdate(isAvailable) }
        GetViewModel().ObserveUserMode(getViewLifecycleOwner()) { mode -> OnUserModeUpdate(mode) }
        GetViewModel().ObserveRestoreInfoAvailable(getViewLifecycleOwner()) { isAvailable -> OnRestoreInfoAvailable(isAvailable) }
        GetViewModel().ObserveUseRecoveryLiveData(getViewLifecycleOwner()) { flag -> OnUseAccountRecoveryUpdate(flag) }
        GetViewModel().ObserveKeepAuth(getViewLifecycleOwner()) { flag -> OnKeepAuthUpdate(flag)}
        GetViewModel().ObserveSettingsOfflineWork(getViewLifecycleOwner()) { isOfflineWork -> OnOfflineWorkUpdate(isOfflineWork) }
        GetViewModel().ObserveVPNAvailable(getViewLifecycleOwner()) { hasVPN -> OnVPNAvailable(hasVPN) }

        // Init is called only after all eight observers are attached.
        GetViewModel().Init()
    }

    /**
     * Only the "for everyone" erase item is toggled; the divider added after it keeps its
     * visibility.
     */
    private fun OnSDSDeleteAvailableUpdate(visible: Boolean) {
        getView()?.findViewById<View>(R.id.settings_account_erase_chats_history_for_everyone)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Central click dispatcher keyed by view id. Items routed to AuthorizationRequestFor do
     * nothing more here and continue in OnAuthorizationGrantedFor once the view model reports the
     * grant. Ids not listed are ignored, as the when has no else branch.
     */
    private fun OnSettingsItemClick(item: View) {
        when(item.id) {
            R.id.settings_account_one_time_password -> { ActivityOpen(aOneTimePassword::class.java) }
            R.id.fragment_settings_account_use_recovery -> { GetViewModel().UseRecoveryFieldToggle() }

            // Billing, stealth mode method, restore information, blocked devices and account
            // deletion all pass through an authorization request before their screen or dialog
            // opens.
            R.id.settings_account_billing -> { GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.BILLING) }
            R.id.settings_account_virtual_phone_number_settings -> OnVPNSettings()

            R.id.settings_account_keep_auth -> OnKeepAuth()
            R.id.settings_account_auth_drop_timeout -> ActivityOpen(aSettingsAuthorizationDropTimeout::class.java)
            R.id.settings_account_stealth_mode_method -> { GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.AUTHORIZATION) }
            R.id.settings_account_offline_work -> OnOfflineWorkToggleRequest()
            R.id.settings_account_restore_information -> { GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.RESTORE_INFO) }
            R.id.settings_account_erase_chats_history_for_everyone -> OnEraseChatsHistoryForEveryone()
            R.id.settings_account_erase_chats_history_on_device -> OnEraseChatsHistoryOnDevice()
            R.id.settings_account_blocked_devices -> { GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.BLOCKED_DEVICES)}

            R.id.fragment_settings_account_backup -> ActivityOpen(aAccountBackup::class.java)
            R.id.fragment_settings_account_logout -> OnAccountLogout()
            R.id.settings_account_delete_account ->  { GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.REMOVE_ACCOUNT) }
        }
    }
    /**
     * virtual phone numbers settings request open
     */
    private fun OnVPNSettings() {
        // Opens the account portal's virtual phone number page, picking the production or stage
        // host from eUtilsConst.IsMasterRelease and appending the same path to either.
        eUtilsUrl.URLOpen("${if (eUtilsConst.IsMasterRelease) "https://login.accounts.example" else "https://login-stage.accounts.example"}/auth/realms/Main/account/virtual-pn")
    }

    /**
     * KeepAuth toggle request
     */
    private fun OnKeepAuth() {
        // Returns silently when the view or item is gone. The displayed state picks the path: if
        // it is checked, the toggle happens at once; if it is unchecked, turning it on first needs
        // authorization. Example: unchecked leads to a KEEP_AUTH request, and a later grant calls
        // KeepAuthToggle from OnAuthorizationGrantedFor.
        val keepAuth = getView()?.findViewById<eSettingsItemBool>(R.id.settings_account_keep_auth) ?: return
        if (keepAuth.IsChecked()) {
            this.GetViewModel().KeepAuthToggle()
        } else {
            this.GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.KEEP_AUTH)
        }
    }

    /**
     * launch confirmation dialog for erasing chats history for everyone
     */
    private fun OnEraseChatsHistoryForEveryone() {
        val dialog = eAlertDialogSettingsEraseChatsHistoryForEveryone()
        // The dialog carries isSingleUser set to false. Its positive answer returns to the
        // onCreate listener under the for-everyone dialog id, and that listener performs the
        // erase.
        dialog.arguments = bundleOf("isSingleUser" to false)
        dialog.show(childFragmentManager, null)

    }
    /**
     * launch confirmation dialog for erasing chats history on current device
     */
    private fun OnEraseChatsHistoryOnDevice() {
        val dialog = eAlertDialogSettingsEraseChatsHistoryOnDevice()
        // Same as the for-everyone case; the positive result is matched in onCreate by the
        // on-device dialog id.
        dialog.arguments = bundleOf("isSingleUser" to false)
        dialog.show(childFragmentManager, null)
    }

    private fun OnAccountLogout() {
        // Shown on childFragmentManager without arguments; the onCreate listener has no branch for
        // its result.
        eAlertDialogAccountLogoutConfirm().show(childFragmentManager, null)
    }

    /**
     * launches OfflineWork mode toggle
     */
    private fun OnOfflineWorkToggleRequest() {
        // Same asymmetry as OnKeepAuth. When the item is checked, OfflineWorkToggle runs at once;
        // when it is unchecked, an OFFLINE_WORK authorization request is made, and the grant
        // toggles it later.
        val settingsAccountOfflineWork = getView()?.findViewById<eSettingsItemBool>(R.id.settings_account_offline_work) ?: return

        if (settingsAccountOfflineWork.IsChecked()) {
            GetViewModel().OfflineWorkToggle()
        } else {
            GetViewModel().AuthorizationRequestFor(this, eWaitingAuthForSettingsAccess.OFFLINE_WORK)
        }
    }


    private fun OnUseAccountRecoveryUpdate(flag: Boolean) {
        // Pushes the observed recovery flag into the switch; a missing view or item leaves nothing
        // to update.
        getView()?.findViewById<eSettingsItemBool>(R.id.fragment_settings_account_use_recovery)?.CheckUpdate(flag)
    }

    /**
     * UI reaction for KeepAuth field change
     */
    private fun OnKeepAuthUpdate(flag: Boolean) {
        // Observer target for KeepAuth; this is what makes IsChecked in OnKeepAuth reflect the
        // view model value.
        getView()?.findViewById<eSettingsItemBool>(R.id.settings_account_keep_auth)?.CheckUpdate(flag)
    }

    private fun OnOfflineWorkUpdate(isOfflineWork: Boolean) {
        // Observer target for offline work; keeps IsChecked in OnOfflineWorkToggleRequest in step
        // with the view model.
        getView()?.findViewById<eSettingsItemBool>(R.id.settings_account_offline_work)?.CheckUpdate(isOfflineWork)
    }

    /**
     * reaction for confirmed authorization request for one of internal actions of settings screen
     */
    private fun OnAuthorizationGrantedFor(request: eWaitingAuthForSettingsAccess) {
        // Second half of every authorization flow started in OnSettingsItemClick, OnKeepAuth and
        // OnOfflineWorkToggleRequest; the request value says which action to resume.
        eLog.WARNING("eFragmentSettingsAccount", "[OnAuthorizationGranted] _request/$request")

        when (request) {
            eWaitingAuthForSettingsAccess.BILLING -> {ActivityOpen(aSettingsBilling::class.java)}
            eWaitingAuthForSettingsAccess.AUTHORIZATION -> {ActivityOpen(aAuthorizationSetup::class.java)}
            eWaitingAuthForSettingsAccess.BLOCKED_DEVICES -> {ActivityOpen(aSettingsBlockedDevices::class.java)}

            // Reads availability from eCore at grant time rather than from the observed value.
            // Available restore info opens the update screen; otherwise the setup screen opens.
            eWaitingAuthForSettingsAccess.RESTORE_INFO -> { if (eCore.Get().AccountControl().RestoreInfo().IsAvailable()) ActivityOpen(aRestoreInfoUpdate::class.java) else ActivityOpen(
                aRestoreInfoSetup::class.java) }

            // Accounts that use a virtual phone number go to a dedicated removal activity. Others
            // get the removal dialog tagged dlg_remove_account. requireContext throws if the
            // fragment is no longer attached.
            eWaitingAuthForSettingsAccess.REMOVE_ACCOUNT -> { if (GetViewModel().IsAccountUseVirtualPhoneNumber()) aSettingsAccountRemoveVirtualPhoneNumber.Start(requireContext()) else eAlertDialogSettingsAccountRemove().show(childFragmentManager, "dlg_remove_account") }

            // Completes the enable path of OnKeepAuth after authorization.
            eWaitingAuthForSettingsAccess.KEEP_AUTH -> { this.GetViewModel().KeepAuthToggle() }

            // Completes the enable path of OnOfflineWorkToggleRequest after authorization.
            eWaitingAuthForSettingsAccess.OFFLINE_WORK-> { this.GetViewModel().OfflineWorkToggle()}

            else -> { }    // ignore other cases
        }
    }

    /**
     * UserMode update reaction
     */
    private fun OnUserModeUpdate(userMode: eUserMode?) {
        // A null mode leaves the billing comment as it was.
        if (userMode == null) return
        // The localized user mode text becomes the comment line under the billing item.
        SetValueString(R.id.settings_account_billing, userMode.Lcz())
    }

    /**
     * UI reaction for Restore Info availability
     */
    private fun OnRestoreInfoAvailable(isAvailable: Boolean) {
        eLog.DEBUG("eFragmentSettingsAccount", "[OnRestoreInfoAvailable] _isAvailable/$isAvailable")
        // Switches the title token so the label matches the screen OnAuthorizationGrantedFor will
        // open. Example: false sets settings_account_restore_info_set; true sets
        // settings_account_restore_info_change.
        getView()?.findViewById<eSettingsItem>(R.id.settings_account_restore_information)?.apply {
            eLog.DEBUG("eFragmentSettingsAccount", "[OnRestoreInfoAvailable] _isAvailable/$isAvailable lcz update")
            TitleTokenUpdate(if (isAvailable) "settings_account_restore_info_change" else "settings_account_restore_info_set")
        }
    }

    /**
     * UI reaction for VPN data availability
     */
    private fun OnVPNAvailable(hasVPN: Boolean) {
        getView()?.apply {
            // The divider and the item share one visibility, so a hidden item leaves no stray
            // divider.
            this.findViewById<View>(R.id.settings_account_virtual_phone_number_settings_divider)?.visibility = if (hasVPN) View.VISIBLE else View.GONE
            this.findViewById<View>(R.id.settings_account_virtual_phone_number_settings)?.visibility = if (hasVPN) View.VISIBLE else View.GONE
        }

    }

    /**
     * Asks every header and item added in onCreateView to refresh its text; dividers are not
     * included. An item added to onCreateView must also be added here, or it keeps its old
     * language.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        getView()?.apply {
            this.findViewById<eSettingsGroupHeader>(R.id.settings_account_header_service)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_one_time_password)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItemCommented>(R.id.settings_account_billing)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_virtual_phone_number_settings)?.OnLocalizationUpdated()
            this.findViewById<eSettingsGroupHeader>(R.id.settings_account_header_security)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItemBool>(R.id.settings_account_keep_auth)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_auth_drop_timeout)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItemBool>(R.id.settings_account_offline_work)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_stealth_mode_method)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_restore_information)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItemBool>(R.id.fragment_settings_account_use_recovery)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_blocked_devices)?.OnLocalizationUpdated()
            this.findViewById<eSettingsGroupHeader>(R.id.settings_account_group_title_chat)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_erase_chats_history_for_everyone)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_erase_chats_history_on_device)?.OnLocalizationUpdated()
            this.findViewById<eSettingsGroupHeader>(R.id.settings_account_group_title_account)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.fragment_settings_account_backup)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.fragment_settings_account_logout)?.OnLocalizationUpdated()
            this.findViewById<eSettingsItem>(R.id.settings_account_delete_account)?.OnLocalizationUpdated()

        }
    }

    private fun SetValueString(viewId: Int, value: String?) {
        // Only an eSettingsItemCommented can carry this value; a missing view or id leaves it
        // unchanged.
        getView()?.findViewById<eSettingsItemCommented>(viewId)?.SetComment(value)
    }

    private fun ActivityOpen(activityToOpen: Class<out eActivity<*>>) {
        // Accepts only eActivity subclasses. FLAG_ACTIVITY_SINGLE_TOP reuses the target when it is
        // already at the top of the task, so a repeated tap does not stack a second copy.
        val intent = Intent(getActivity(), activityToOpen)
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    companion object {
    }
}
