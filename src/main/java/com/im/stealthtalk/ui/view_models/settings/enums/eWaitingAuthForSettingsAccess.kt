/*
 * Names the settings actions that can wait for authorization, plus NOTHING.
 */
package com.im.stealthtalk.ui.view_models.settings.enums

enum class eWaitingAuthForSettingsAccess {
    NOTHING,
    AUTHORIZATION,
    KEEP_AUTH,
    BILLING,
    RESTORE_INFO,
    BLOCKED_DEVICES,
    REMOVE_ACCOUNT,
    OFFLINE_WORK;
}
