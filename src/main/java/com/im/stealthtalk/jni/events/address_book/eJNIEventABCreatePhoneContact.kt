/*
 * Asks for a phone contact from displayName and phoneNumber, both null until they are assigned.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABCreatePhoneContact : eJNIEvent(eJNIEvent.TYPE_AB_CREATE_PHONE_CONTACT) {
    var displayName: String? = null
    var phoneNumber: String? = null
}
