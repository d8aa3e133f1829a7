package com.im.stealthtalk.jni.events.media

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * One block of captured microphone audio: size bytes of 16-bit mono PCM at the recorder's rate.
 */
class eJNIEventMediaRecorderDataRead(val data: ByteArray, val size: Int) : eJNIEvent(eJNIEvent.TYPE_MEDIA_RECORDER_DATA_READ)
