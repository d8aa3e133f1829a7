package com.im.stealthtalk.events.settings

import com.im.stealthtalk.events.eEvent

/**
 * Sent when application settings change; listeners read them from the settings control.
 */
class eEventSettingsUpdate : eEvent(303) {
}
