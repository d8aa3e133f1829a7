/*
 * Event 2309 for removing an account, with flags for removal on the server and stopping the
 * virtual number rent; both default to true.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventAccountRemove : eJNIEvent {
    var removeOnServer: Boolean

    // stop lease(rent) of virtual phone number
    var stopVirtualPhoneNumberRent: Boolean

    constructor() : super(2309) {
        removeOnServer = true
        stopVirtualPhoneNumberRent = true
    }

    /**
     * Calls the no-argument constructor first so the event code 2309 is set, then overwrites both
     * default flags.
     */
    constructor(removeOnServer: Boolean, stopVirtualPhoneNumberRent: Boolean) : this() {
        this.removeOnServer = removeOnServer
        this.stopVirtualPhoneNumberRent = stopVirtualPhoneNumberRent
    }
}
