package com.im.stealthtalk.jni.events.address_book

import android.graphics.Bitmap
import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * Hands one device contact (id from the contacts provider) to the core; its properties follow as
 * eJNIEventABRecordInternalSetProperty events with the same id.
 */
class eJNIEventABRecordInternalCreate(
    val id: Long,
    val lookupKey: String?,
    val firstName: String?,
    val lastName: String?,
    val fullName: String?,
    val logo: Bitmap?
) : eJNIEvent(eJNIEvent.TYPE_AB_RECORD_INTERNAl_CREATE)
