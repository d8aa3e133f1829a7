package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the account create operation changes state; the state is read from the operation.
 */
class eEventOperationAccountCreateStateUpdate : eEvent(12000) {
}
