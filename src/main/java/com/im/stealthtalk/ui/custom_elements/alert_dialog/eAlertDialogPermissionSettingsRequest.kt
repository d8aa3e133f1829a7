/*
 * Shows a non-cancelable dialog asking the user to grant a permission from the system app settings
 * screen. Init reads the permission from the fragment arguments, picks a localized title and body
 * for it and wires both buttons. The handlers report the user's choice to the PermissionManager as
 * true or false, and the positive one then opens this app's details page in Settings.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore

class eAlertDialogPermissionSettingsRequest : eAlertDialogBase(R.id.alert_dialog_permission_settings_request) {

    /**
     * Set only in Init from the arguments. Both button handlers dereference it with !!, so the
     * dialog must be created with KEY_PERMISSION in its arguments or a click throws.
     */
    private var permission: ePermission? = null

    override fun Init() {
        // Not cancelable, so a back press or an outside touch can't close it without one of the
        // two button results.
        setCancelable(false)
        val bundle = arguments
        bundle?.let { b ->
            if (b.containsKey(KEY_PERMISSION)) {
                // The stored int is used as an index into ePermission.values(), so callers must
                // store a valid ordinal; an out-of-range value throws here.
                permission = ePermission.values()[b.getInt(KEY_PERMISSION)]
                // Permissions not listed fall to the empty else, which leaves title and body unset
                // while both buttons are still added.
                when(permission) {
                    ePermission.STORAGE -> {
                        Title(eLocalizationControl.Get("alert_dialog_permission_title_storage"))
                        DialogBody(eLocalizationControl.Get("alert_dialog_permission_settings_request_storage"))
                    }
                    ePermission.LOCATION -> {
                        Title(eLocalizationControl.Get("alert_dialog_permission_title_location"))
                        DialogBody(eLocalizationControl.Get("alert_dialog_permission_settings_request_location"))
                    }
                    ePermission.CAMERA -> {
                        Title(eLocalizationControl.Get("alert_dialog_permission_title_camera"))
                        DialogBody(eLocalizationControl.Get("alert_dialog_permission_settings_request_camera"))
                    }
                    ePermission.CONTACTS -> {
                        Title(eLocalizationControl.Get("alert_dialog_permission_title_contacts"))
                        DialogBody(eLocalizationControl.Get("alert_dialog_permission_settings_request_contacts"))
                    }
                    ePermission.CALL -> {
                        Title(eLocalizationControl.Get("alert_dialog_permission_title_microphone"))
                        DialogBody(eLocalizationControl.Get("alert_dialog_permission_settings_request_microphone"))
                    }
                    else -> {
                    }
                }
            }
        }
        PositiveButtonEnable("alert_dialog_permission_settings_request_settings")
        NegativeButtonEnable("cancel")
    }

    override fun PositiveButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setPositiveButton(eLocalizationControl.Get("alert_dialog_permission_settings_request_settings"))
        { _, _ ->
            context?.let {
                eLog.DEBUG("eAlertDialogPermissionSettingsRequest", "[PositiveButtonEnable] positive button pressed")
                // The result is reported before Settings is launched; if the context is already
                // gone, neither happens.
                eCore.Get().PermissionManager().OnUserSettingsRequestResult(permission!!, true)
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // package:<packageName> targets this app's own details page. NEW_TASK runs it in a
                // separate task, NO_HISTORY drops it once the user leaves it, and
                // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
                intent.data = Uri.parse("package:" + it.packageName)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                it.startActivity(intent)
            }
        }
    }

    override fun NegativeButtonEnable(_buttonTextToken: String) {
        dialogBuilder.setNegativeButton(eLocalizationControl.Get("cancel"))
        { _, _ ->
            context?.let {
                eLog.DEBUG("eAlertDialogPermissionSettingsRequest", "[NegativeButtonEnable] positive button pressed")
                eCore.Get().PermissionManager().OnUserSettingsRequestResult(permission!!, false)
            }
        }
    }

    override fun onDestroyView() = super.onDestroyView()

    companion object {
        const val KEY_PERMISSION = "eAlertDialogPermissionExplanation.key_permission"
    }
}
