/*
 * Payload-free event tagged TYPE_AB_RECORDS_LOAD_COMPLETE, so its type alone carries the meaning.
 */
package com.im.stealthtalk.jni.events.address_book

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventABRecordsLoadComplete : eJNIEvent(eJNIEvent.TYPE_AB_RECORDS_LOAD_COMPLETE)
