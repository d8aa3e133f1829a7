package com.im.stealthtalk.events.settings

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the localization language was applied.
 */
class eEventLocalizationUpdate : eEvent(300) {
}
