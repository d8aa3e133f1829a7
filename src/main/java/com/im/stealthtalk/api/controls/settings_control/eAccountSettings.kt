/*
 * Keeps a local copy of per-account settings and sends every change request to the native side
 * through eCore.EventSend instead of writing the fields directly. The fields change only when a
 * settings-update event comes back through OnJNIEventHandle, and eEventAccountSettingsUpdate is
 * then broadcast to listeners. A personal-info event also runs a one-time migration of the
 * account-recovery flag. The flag is read from a SharedPreferences file named after the current
 * account's phone number, that file is cleared, and the value is pushed to the native side.
 */
package com.im.stealthtalk.api.controls.settings_control

import android.content.Context

import com.im.stealthtalk.api.controls.settings_control.enums.eAccountSettingsFieldType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.settings.eEventAccountSettingsUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.settings.eJNIEventSettingsSet
import com.im.stealthtalk.jni.events.settings.eJNIEventSettingsUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionBoolean.ToInt
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.utils.eUtilsConst

class eAccountSettings
{
    //  Public  ---------------------------------------------------------------------------------------------------------

    val mainActivitySheet: Int
        get() = m_MainActivitySheet

    // Only requests the change: mainActivitySheet still returns the old tab until the native side
    // answers with a settings-update event. A failed send is only logged.
    fun MainActivitySheetUpdate(_tab: Int)
    {
        if (false == eCore.EventSend(eJNIEventSettingsSet(eAccountSettingsFieldType.MAIN_ACTIVITY_SHEET.ToValue(), _tab)))
            eLog.ERROR(eAccountSettings.TAG, "[MainActivitySheetUpdate] _tab/${_tab}")
    }

    // The new value is the inverse of the local copy, which is left unchanged here. For example,
    // with m_OfflineWork true, OFFLINE_WORK sends 0. Two toggles made before the update arrives
    // therefore both send the same value.
    fun ToggleFieldValue(_fieldTypeAccount: eAccountSettingsFieldType)
    {
        var value = false
        when (_fieldTypeAccount)
        {
            eAccountSettingsFieldType.USE_ACCOUNT_RECOVERY -> value = !m_UseAccountRecovery
            eAccountSettingsFieldType.KEEP_AUTH -> value = !m_IsKeepAuth
            eAccountSettingsFieldType.OFFLINE_WORK -> value = !m_OfflineWork
            else ->
            {
                eLog.ERROR(TAG, "[ToggleFieldValue] wrong field(${_fieldTypeAccount}) type")
            }
        }
        // ToInt turns the Boolean into the Int that the set event carries.
        if (false == eCore.EventSend(eJNIEventSettingsSet(_fieldTypeAccount.ToValue(), value.ToInt())))
            eLog.ERROR(eAccountSettings.TAG, "[ToggleFieldValue] can't toggle _fieldTypeAccount/${_fieldTypeAccount}, to _value/${value}")
    }

    // Dispatches on the numeric event type, and any other type is ignored. Type 1400 is cast to
    // eJNIEventSettingsUpdate, and type 1207 needs no payload.
    fun OnJNIEventHandle(_ev: eJNIEvent)
    {
        when (_ev.type)
        {
            1400 -> OnJNIEventSettingsUpdate(_ev.Cast<eJNIEventSettingsUpdate>())
            1207 -> OnJNIEventPersonalInfoUpdate()
        }
    }
    // Overwrites every local field with the event's values and then broadcasts, so listeners
    // always read a complete, consistent set.
    private fun OnJNIEventSettingsUpdate(_ev: eJNIEventSettingsUpdate)
    {
        eLog.DEBUG(eAccountSettings.TAG, "[OnJNIEventSettingsUpdate] useAccountRecovery/${m_UseAccountRecovery}, keepAuth/${m_IsKeepAuth}")

        m_MainActivitySheet = _ev.mainActivitySheet

        m_UseAccountRecovery = _ev.useAccountRecovery
        // Marking the flag known here stops a later personal-info event from replacing the native
        // value with the build default.
        m_UseAccountRecoveryKnown = true
        m_IsKeepAuth = _ev.keepAuth
        m_OfflineWork = _ev.offlineWork

        eEventRouter.Send(eEventAccountSettingsUpdate())
    }
    // Runs the migration whenever the current account's info changes, and ends with a broadcast so
    // listeners see either the migrated value or the default.
    private fun OnJNIEventPersonalInfoUpdate()
    {
        var shouldRemove = false
        // take the value from the old store kept under the phone number
        run {
            // The preference file name comes from the current account's phone number;
            // AccountCurrent() can return null, so the name passed may be null.
            val prefs = eApplication.Instance().getSharedPreferences(eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber, Context.MODE_PRIVATE)
            if (null == prefs)
                return@run

            // Presence of the key, not its value, decides whether a migration is due, because
            // getBoolean alone cannot tell a stored value from its default.
            if (prefs.contains(USE_ACCOUNT_RECOVERY_KEY))
            {
                m_UseAccountRecovery = prefs.getBoolean(USE_ACCOUNT_RECOVERY_KEY, !eUtilsConst.IsEnterprise)
                m_UseAccountRecoveryKnown = true
                shouldRemove = true
            }
            else if (false == m_UseAccountRecoveryKnown)
                // The fallback applies only if neither the native side nor the old store has
                // supplied the flag. For example, a non-enterprise build with no stored key gets
                // true.
                m_UseAccountRecovery = !eUtilsConst.IsEnterprise
        }
        eLog.DEBUG(eAccountSettings.TAG, "[CheckPhoneNumberForMigration] shouldRemove/${shouldRemove}, useAccountRecovery/${m_UseAccountRecovery}")
        if (shouldRemove)
        {
            // Clears the whole per-phone file, not just the one key, and then hands the value to
            // the native side so later settings-update events carry it.
            eApplication.Instance().getSharedPreferences(eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
            if (false == eCore.EventSend(eJNIEventSettingsSet(eAccountSettingsFieldType.USE_ACCOUNT_RECOVERY.ToValue(), m_UseAccountRecovery.ToInt())))
                eLog.ERROR(eAccountSettings.TAG, "[OnJNIEventPersonalInfoUpdate]")
        }

        eEventRouter.Send(eEventAccountSettingsUpdate())
    }

    val offlineWork: Boolean
        get() = m_OfflineWork
    val keepAuth: Boolean
        get() = m_IsKeepAuth
    val useAccountRecovery: Boolean
        get() = m_UseAccountRecovery

    //  Private  --------------------------------------------------------------------------------------------------------

    //  Variables
    private var m_OfflineWork = true
    private var m_IsKeepAuth = false
    private var m_UseAccountRecovery = false
    // Set once the recovery flag comes from the native side or from the old store.
    private var m_UseAccountRecoveryKnown = false
    // Holds INVALID_ID until the first settings-update event supplies a real tab.
    private var m_MainActivitySheet: Int = Int.INVALID_ID

    companion object
    {
        private const val TAG = "eAccountSettings"

        private const val USE_ACCOUNT_RECOVERY_KEY = "USE_ACCOUNT_RECOVERY"
    }
}
