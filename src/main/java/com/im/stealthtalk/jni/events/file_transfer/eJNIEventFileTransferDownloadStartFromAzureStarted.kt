/*
 * Immutable event reporting that a download began, passing 5302 to eJNIEvent with the same id pair
 * as the complete event.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferDownloadStartFromAzureStarted(val id: Int, val downloadManagerId: Long)
    : eJNIEvent(5302)
