/*
 * Removes a participant from the active call; uidTRI starts at INVALID_ID and isAttaching at false
 * until they are assigned.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventCallActiveParticipantRemove : eJNIEvent(eJNIEvent.TYPE_CALL_ACTIVE_PARTICIPANT_REMOVE) {
    var uidTRI: Int = Int.INVALID_ID
    var isAttaching: Boolean = false
}
