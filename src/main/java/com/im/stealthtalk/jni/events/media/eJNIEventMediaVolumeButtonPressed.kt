/*
 * Event of the volume button pressed type, with no payload beyond its type.
 */
package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventMediaVolumeButtonPressed : eJNIEvent(eJNIEvent.TYPE_MEDIA_VOLUME_BUTTON_PRESSED)
