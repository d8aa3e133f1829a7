/*
 * Mirrors the stored application settings and the current language into LiveData streams that the
 * settings screen observes through the Observe methods. Init seeds the values once the core is
 * initialized and the lobby context can work, then hands the biometric values to
 * ReCheckBiometricAvailability. After that, OnEvent refreshes the settings values on a
 * settings-update event, and OnEventLocalizationUpdate refreshes the language. BooleanFieldToggle
 * only changes the settings object and sets no LiveData, so observers see the new value only after
 * one of those refresh paths runs.
 */
package com.im.stealthtalk.ui.view_models.settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.settings_control.eApplicationSettings
import com.im.stealthtalk.api.controls.settings_control.enums.eApplicationSettingsFieldType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentSettings  : eViewModel()
{
    companion object
    {
    }

    private val languageLiveData: eMutableLiveData<String> = eMutableLiveData()
    private val hideTextInNotificationLiveData: eMutableLiveData<Boolean> = eMutableLiveData()
    private val outgoingMessageSoundLiveData: eMutableLiveData<Boolean> = eMutableLiveData()
    private val disableAutoLockLiveData: eMutableLiveData<Boolean> = eMutableLiveData()
    private val useBiometricsLiveData: eMutableLiveData<Boolean> = eMutableLiveData()
    /**
     * Availability is set only by ReCheckBiometricAvailability and is kept apart from
     * useBiometricsLiveData, which holds the stored preference.
     */
    private val isBiometricsAvailableLiveData: eMutableLiveData<Boolean> = eMutableLiveData()

    /**
     * Each Observe method binds the observer to the owner's lifecycle and keeps the mutable
     * LiveData private, so only this view model can publish values.
     */
    fun ObserveLanguage(_owner: LifecycleOwner, _observer: Observer<String>)
    {
        languageLiveData.observe(_owner, _observer)
    }

    fun ObserveHideTextInNotification(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        hideTextInNotificationLiveData.observe(_owner, _observer)
    }

    fun ObserveOutgoingMessageSound(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        outgoingMessageSoundLiveData.observe(_owner, _observer)
    }

    fun ObserveDisableAutoLock(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        disableAutoLockLiveData.observe(_owner, _observer)
    }

    fun ObserveUseBiometrics(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        useBiometricsLiveData.observe(_owner, _observer)
    }

    fun ObserveBiometricsAvailable(_owner: LifecycleOwner, _observer: Observer<Boolean>)
    {
        isBiometricsAvailableLiveData.observe(_owner, _observer)
    }

    fun Init()
    {
        // On this early return no LiveData is set, so observers receive nothing until a later
        // event or another Init call.
        if (!eCore.IsInitialized() || !eCore.Get().LobbyControl().IsContextCanWork())
            return

        var settings: eApplicationSettings = eCore.Get().SettingsControl().getSettingsApplication()

        hideTextInNotificationLiveData.setValue(settings.hideTextInNotification)
        outgoingMessageSoundLiveData.setValue(settings.outgoingMessageSound)
        disableAutoLockLiveData.setValue(settings.autoLockDisable)

        languageLiveData.setValue(eLocalizationControl.LanguageCurrent())

        // Init never sets useBiometricsLiveData itself; the value is published by this check,
        // except in the branch where a stored true flag is toggled off.
        ReCheckBiometricAvailability()
    }

    fun BooleanFieldToggle(_field: eApplicationSettingsFieldType)
    {
        // Each call looks the settings object up again, and the caller's field type picks which
        // boolean is flipped.
        eCore.Get().SettingsControl().getSettingsApplication().ToggleFieldValue(_field)
    }

    /**
     * If biometrics are possible, it publishes the stored flag and true for availability.
     * Otherwise it clears a stored true flag by toggling it, without publishing it here, or
     * publishes false directly. Example: stored true and check fails, so
     * ToggleFieldValue(USE_BIOMETRICS) runs and only availability=false is published.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun ReCheckBiometricAvailability()
    {
        eLog.DEBUG(eViewModelFragmentSettings::class.java.simpleName, "[ReCheckBiometricAvailability]");
        if (eCore.Get().AuthControl().IsBIOAuthPossible(true))
        {
            eLog.DEBUG(eViewModelFragmentSettings::class.java.simpleName, "[ReCheckBiometricAvailability] possible");
            useBiometricsLiveData.setValue(eCore.Get().SettingsControl().getSettingsApplication().useBiometric)
            isBiometricsAvailableLiveData.setValue(true)
        }
        else
        {
            eLog.DEBUG(eViewModelFragmentSettings::class.java.simpleName, "[ReCheckBiometricAvailability] NOT possible");
            if (eCore.Get().SettingsControl().getSettingsApplication().useBiometric)
                eCore.Get().SettingsControl().getSettingsApplication().ToggleFieldValue(eApplicationSettingsFieldType.USE_BIOMETRICS);
            else
                useBiometricsLiveData.setValue(false)

            isBiometricsAvailableLiveData.setValue(false)
        }
    }

    override fun OnEvent(_event: eEvent)
    {
        // Any ID other than 303 goes to the base class, so base handling such as localization
        // updates still reaches this view model.
        when(_event.ID())
        {
            // application settings update
            303 -> OnEventApplicationSettingsUpdate()
            else -> super.OnEvent(_event)
        }
    }

    /**
     * Re-reads all four stored flags but leaves availability and language untouched, so a settings
     * change does not re-run the biometric check.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private fun OnEventApplicationSettingsUpdate()
    {
        var settings: eApplicationSettings = eCore.Get().SettingsControl().getSettingsApplication()

        hideTextInNotificationLiveData.setValue(settings.hideTextInNotification)
        outgoingMessageSoundLiveData.setValue(settings.outgoingMessageSound)
        disableAutoLockLiveData.setValue(settings.autoLockDisable)
        useBiometricsLiveData.setValue(eCore.Get().SettingsControl().getSettingsApplication().useBiometric)
    }

    override fun OnEventLocalizationUpdate()
    {
        // The base handling runs first, and then the current language is published again.
        super.OnEventLocalizationUpdate()
        languageLiveData.setValue(eLocalizationControl.LanguageCurrent())
    }
}
