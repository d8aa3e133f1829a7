package com.im.stealthtalk.jni.events

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * One stored account as listed by the core in eJNIEventAccountsLoaded.
 */
class eJNIAccount {
    var guid: String? = null
    var uidTRI: Int = Int.INVALID_ID
    var phoneNumber: String? = null
    var logo: ByteArray? = null
    var firstName: String? = null
    var lastName: String? = null
}
