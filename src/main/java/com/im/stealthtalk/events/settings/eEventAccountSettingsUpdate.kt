package com.im.stealthtalk.events.settings

import com.im.stealthtalk.events.eEvent

/**
 * Sent when account settings change; listeners read them from the settings control.
 */
class eEventAccountSettingsUpdate : eEvent(302) {
}
