/*
 * Event describing a participant added to an active call, passing 1808 to eJNIEvent; name, logo
 * and flags start as null or false.
 */
package com.im.stealthtalk.jni.events.call

import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIEventCallActiveParticipantAdd : eJNIEvent(1808) {

    val uidTRI          : Int         = Int.INVALID_ID
    /**
     * These properties have private setters, so code outside the class can read them but not
     * assign them.
     */
    var isAuthorized    : Boolean     = false
        private set
    var isAttaching     : Boolean     = false
        private set
    var firstName       : String?     = null
        private set
    var lastName        : String?     = null
        private set
    var logo            : ByteArray?  = null
        private set
}
