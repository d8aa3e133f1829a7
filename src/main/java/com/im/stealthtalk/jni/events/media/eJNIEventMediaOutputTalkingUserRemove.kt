/*
 * Event of the talking-user-remove type; its one mutable uidTRI field starts at INVALID_ID until
 * assigned.
 */
package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventMediaOutputTalkingUserRemove : eJNIEvent(eJNIEvent.TYPE_MEDIA_OUTPUT_TALKING_USER_REMOVE) {
    var uidTRI: Int = Int.INVALID_ID
}
