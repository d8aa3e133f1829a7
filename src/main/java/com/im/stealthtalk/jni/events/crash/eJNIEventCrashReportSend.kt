/*
 * Payload-free event tagged TYPE_CRASH_REPORT_SEND, so its type is the message.
 */
package com.im.stealthtalk.jni.events.crash

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventCrashReportSend : eJNIEvent(eJNIEvent.TYPE_CRASH_REPORT_SEND)
