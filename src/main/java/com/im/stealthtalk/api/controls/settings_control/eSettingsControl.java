package com.im.stealthtalk.api.controls.settings_control;

import com.im.stealthtalk.jni.events.eJNIEvent;

/**
 * Holds the account and application settings and passes every core event to both; each picks the
 * events it handles.
 */
public class eSettingsControl
{
    private final eAccountSettings settingsAccount = new eAccountSettings();
    private final eApplicationSettings settingsApplication = new eApplicationSettings();

    public void OnJNIEventHandle(eJNIEvent _event)
    {
        settingsAccount.OnJNIEventHandle(_event);
        settingsApplication.OnJNIEventHandle(_event);
    }

    public eAccountSettings getSettingsAccount()
    {
        return settingsAccount;
    }

    public eApplicationSettings getSettingsApplication()
    {
        return settingsApplication;
    }
}
