/*
 * Sends feedback with its postData string fixed at construction.
 */
package com.im.stealthtalk.jni.events.feedback

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFeedbackSend(val postData: String) : eJNIEvent(eJNIEvent.TYPE_FEEDBACK_SEND)
