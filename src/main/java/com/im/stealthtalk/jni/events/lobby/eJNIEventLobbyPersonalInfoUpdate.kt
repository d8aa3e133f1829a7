package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * Sent with the new names and avatar; received with the account's full personal info.
 */
class eJNIEventLobbyPersonalInfoUpdate : eJNIEvent(eJNIEvent.TYPE_LOBBY_PERSONAL_INFO_UPDATE) {
    var guid: String? = null
    var uidTRI: Int = Int.INVALID_ID
    var phoneNumber: String? = null
    var phoneNumberSerialized: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var avatar: ByteArray? = null
}
