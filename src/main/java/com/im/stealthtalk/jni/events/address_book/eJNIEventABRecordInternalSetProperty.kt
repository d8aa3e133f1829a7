/*
 * One property of the device contact with the matching Long id; group, key and subKey are Ints,
 * and their names and the value may be null.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordInternalSetProperty(
    val id: Long,
    val group: Int,
    val key: Int,
    val keyName: String?,
    val subKey: Int,
    val subKeyName: String?,
    val value: String?
) : eJNIEvent(eJNIEvent.TYPE_AB_RECORD_INTERNAL_SET_PROPERTY)
