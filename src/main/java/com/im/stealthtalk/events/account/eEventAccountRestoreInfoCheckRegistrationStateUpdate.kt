package com.im.stealthtalk.events.account

import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.events.eEvent

/**
 * New state of the restore info check run during registration or backup restore.
 */
class eEventAccountRestoreInfoCheckRegistrationStateUpdate(val state: eOperationRestoreInfoCheckEmailOnly.eState) : eEvent(1901) {
}
