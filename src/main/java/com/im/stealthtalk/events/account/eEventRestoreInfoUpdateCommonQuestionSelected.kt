package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Carries the common secret question the user picked.
 */
class eEventRestoreInfoUpdateCommonQuestionSelected(val question: String) : eEvent(1520) {
}
