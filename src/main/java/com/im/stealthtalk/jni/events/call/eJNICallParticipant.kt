package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * One participant of a call as reported in the call started and restart events.
 */
class eJNICallParticipant {
    var uidTRI: Int = Int.INVALID_ID
    var firstName: String? = null
    var lastName: String? = null
    var logo: ByteArray? = null
    var isAuthorized: Boolean = false
    var isAttaching: Boolean = false
}
