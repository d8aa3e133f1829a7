package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when restore info has been set up for the account.
 */
class eEventAccountRestoreInfoSet : eEvent(1507) {
}
