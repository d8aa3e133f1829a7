/*
 * Immutable carrier of a country code and phone number, passing 1201 to eJNIEvent.
 */
package com.im.stealthtalk.jni.events.lobby

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventLobbyRegister(val countryCode: String, val phoneNumber: String) : eJNIEvent(1201)
