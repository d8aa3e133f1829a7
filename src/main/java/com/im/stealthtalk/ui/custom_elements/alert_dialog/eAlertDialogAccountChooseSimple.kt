/*
 * A lighter account chooser that lists only accounts with a phone number, selecting one of them to
 * switch to. It relies on the base class to build the dialog. Init fills the title, the account
 * list and a plain "cancel" negative button. setCancelable is not called here, unlike the full
 * chooser, and no authorization shortcut is offered.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItem
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItemAdd
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eRecyclerViewDrawerAccounts

class eAlertDialogAccountChooseSimple: eAlertDialogBase(R.id.alert_dialog_account_choose_simple)
{
    /**************************************************************************
     * Dialog methods
     **************************************************************************/

    override fun Init()
    {
        // Debug trace of the dialog's setup.
        eLog.DEBUG(TAG, "[Init]")

        // Dialog title
        Title(eLocalizationControl.Get("accounts_choose_account"))

        // Dialog body content
        DialogBody(ContentViewCreate())

        // Content options
        NegativeButtonEnable("cancel")
    }

    /**
     * Show content for drawer accounts component.
     */
    private fun ContentViewCreate() : View {

        eLog.DEBUG(TAG, "[ContentViewCreate] ")

        val inflater = LayoutInflater.from(requireActivity())
        // Reuses the same layout as the full account chooser.
        val accountView = inflater.inflate(R.layout.alert_dialog_account_choose, null)

        @Suppress("CAST_NEVER_SUCCEEDS")
        val rootLayout =  accountView as ConstraintLayout
        val drawerAccountsList =
            rootLayout.findViewById<eRecyclerViewDrawerAccounts>(R.id.alert_dialog_account_choose_list)

        // Add accounts with a phone number
        drawerAccountsList?.let {

            // The accounts are read once, when the body is built.
            val rawAccountItems = eCore.Get().AccountsCtrl().Accounts()
            val drawerAccountsArray = ArrayList<eDrawerAccountItem>()

            for (rawAccountItem in rawAccountItems) {

                // Accounts without a phone number are skipped, so no "add" entry is produced. For
                // example, [A with phone, B without] gives [A].
                if (rawAccountItem.phoneNumber != null)
                    drawerAccountsArray.add(eDrawerAccountItem(rawAccountItem.guid, rawAccountItem.phoneNumber!!,
                        rawAccountItem.FullName(), rawAccountItem.avatar, rawAccountItem.isDefault))
            }

            // Items are set before the selection listener is registered.
            it.ItemsSet(drawerAccountsArray)

            it.SetAccountSelectedListener(object : eRecyclerViewDrawerAccounts.eDrawerAccountSelected
            {
                override fun OnAccountSelected(_account: eDrawerAccountItem) {

                    eLog.DEBUG(TAG, "[OnAccountSelected] pn/${_account.phoneNumber}")

                    if (_account is eDrawerAccountItemAdd) {
                        eCore.Get().AccountsCtrl().CreateNewAccount()
                    }
                    else {
                        // Switches by the guid carried on the selected entry.
                        eCore.Get().AccountsCtrl().SwitchAccount(_account.guid)
                    }
                }
            })
        }

        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**************************************************************************
     * Static control methods
     **************************************************************************/

    companion object {

        /**
         * Tag for the debug log lines in this dialog.
         */
        private const val TAG = "eAlertDialogAccountChooseSimple"
    }
}
