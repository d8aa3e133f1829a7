/*
 * Immutable application settings event pairing a field type code with one integer value.
 */
package com.im.stealthtalk.jni.events.settings

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventApplicationSettingsSet(
    val fieldType: Int,
    val value: Int
) : eJNIEvent(eJNIEvent.TYPE_APPLICATION_SETTINGS_SET)
