/*
 * Keeps a local copy of application-wide settings, whose public properties can be written only by
 * this class. Every change is sent to the native side as an eJNIEventApplicationSettingsSet. The
 * local fields change only when event type 1350 arrives, and eEventSettingsUpdate is then
 * broadcast. At construction a legacy biometric flag is read from the "store" preferences. If that
 * flag exists, the first update keeps the local value instead of the event's, deletes the legacy
 * key and pushes the value to the native side.
 */
package com.im.stealthtalk.api.controls.settings_control

import android.content.Context

import com.im.stealthtalk.api.controls.settings_control.enums.eApplicationSettingsFieldType
import com.im.stealthtalk.api.controls.settings_control.enums.eAuthDropTimeout
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.settings.eEventSettingsUpdate
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.settings.eJNIEventApplicationSettingsSet
import com.im.stealthtalk.jni.events.settings.eJNIEventApplicationSettingsUpdate
import com.im.stealthtalk.ui.utils.extentions.eExtensionBoolean.ToInt

class eApplicationSettings
{
    //  Public  ---------------------------------------------------------------------------------------------------------

    var autoLockDisable = false
        private set
    var hideTextInNotification = false
        private set
    var dropAuthOnScreenOff = false
        private set
    var outgoingMessageSound = false
        private set
    var useBiometric = false
        private set
    // Stays at MINUTES_5 until the first update event replaces it.
    var dropAuthTimeout = eAuthDropTimeout.MINUTES_5
        private set

    // Passes the raw Int straight to the native side with no local change, for fields such as the
    // timeout that are not Boolean.
    fun SetFieldValue(_fieldType: eApplicationSettingsFieldType, _value: Int)
    {
        if (false == eCore.EventSend(eJNIEventApplicationSettingsSet(_fieldType.ToValue(), _value)))
            eLog.ERROR(eApplicationSettings.TAG, "[SetFieldValue] _fieldType/${_fieldType}, _value/${_value}")
    }
    // Sends the inverse of the current local value. For example, with useBiometric false,
    // USE_BIOMETRICS sends 1. The local field updates only when the native side answers.
    fun ToggleFieldValue(_fieldTypeAccount: eApplicationSettingsFieldType)
    {
        var value = false
        when (_fieldTypeAccount)
        {
            eApplicationSettingsFieldType.AUTO_LOCK_DISABLE -> value = !autoLockDisable
            eApplicationSettingsFieldType.HIDE_TEXT_IN_NOTIFICATIONS -> value = !hideTextInNotification
            eApplicationSettingsFieldType.DROP_AUTHORIZATION_ON_LOCK_SCREEN -> value = !dropAuthOnScreenOff
            eApplicationSettingsFieldType.SDS_OUTGOING_SOUND -> value = !outgoingMessageSound
            eApplicationSettingsFieldType.USE_BIOMETRICS -> value = !useBiometric
            else ->
            {
                eLog.ERROR(TAG, "[ToggleFieldValue] wrong field(${_fieldTypeAccount}) type")
            }
        }
        if (false == eCore.EventSend(eJNIEventApplicationSettingsSet(_fieldTypeAccount.ToValue(), value.ToInt())))
            eLog.ERROR(eApplicationSettings.TAG, "[ToggleFieldValue] can't toggle _fieldTypeAccount/${_fieldTypeAccount}, to _value/${value}")
    }

    fun OnJNIEventHandle(_ev: eJNIEvent)
    {
        when (_ev.type)
        {
            // Only event type 1350 is handled; the event is cast to
            // eJNIEventApplicationSettingsUpdate.
            1350 -> OnJNIEventSettingsUpdate(_ev.Cast<eJNIEventApplicationSettingsUpdate>())
        }
    }
    private fun OnJNIEventSettingsUpdate(_ev: eJNIEventApplicationSettingsUpdate)
    {
        // While a legacy value is pending, the event's useBiometric is ignored and the legacy
        // value is sent back to the native side instead.
        if (isMigrationPossible)
            MigrateToInternalUseBiometricUse()
        else
            useBiometric = _ev.useBiometric
        // FromValue converts the native Int into the eAuthDropTimeout enum.
        dropAuthTimeout = eAuthDropTimeout.FromValue(_ev.dropAuthTimeout)
        autoLockDisable = _ev.autoLockDisable
        hideTextInNotification = _ev.hideTextInNotifications
        dropAuthOnScreenOff = _ev.dropAuthOnLockScreen
        outgoingMessageSound = _ev.sdsOutgoingSound

        eEventRouter.Send(eEventSettingsUpdate())
    }

    //  Private  --------------------------------------------------------------------------------------------------------

    private var isMigrationPossible = false

    //  Construction/Destruction
    init
    {
        // Runs once per instance. The contains check makes the getBoolean default unused, so only
        // a stored flag starts a migration.
        val prefs = eApplication.Instance().getSharedPreferences("store", Context.MODE_PRIVATE)
        if (null != prefs && prefs.contains("store_use_bio"))
        {
            useBiometric = prefs.getBoolean("store_use_bio", true)
            isMigrationPossible = true
        }
    }

    // Deletes the legacy key so later instances do not repeat the migration, then sends the flag
    // to the native side.
    private fun MigrateToInternalUseBiometricUse()
    {
        eApplication.Instance().getSharedPreferences("store", Context.MODE_PRIVATE)?.apply {
            edit().apply {
                remove("store_use_bio")
                apply()
            }.apply()
        }
        if (false == eCore.EventSend(eJNIEventApplicationSettingsSet(eApplicationSettingsFieldType.USE_BIOMETRICS.ToValue(), useBiometric.ToInt())))
            eLog.ERROR(eApplicationSettings.TAG, "[MigrateToInternalUseBiometricUse] failed")

        // Cleared even when the send failed, so later updates take useBiometric from the native
        // event.
        isMigrationPossible = false
    }

    companion object
    {
        private const val TAG = "eApplicationSettings"
    }
}
