package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the account create operation picks up a virtual phone number.
 */
class eEventOperationAccountCreateVPNUpdate : eEvent(12001) {
}
