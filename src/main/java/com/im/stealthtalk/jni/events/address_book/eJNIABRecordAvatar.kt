/*
 * Pairs a uid, which is INVALID_ID until set, with avatar bytes that may be null.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIABRecordAvatar {
    var uid: Int = Int.INVALID_ID
    var avatar: ByteArray? = null
}
