/*
 * Event with file transfer usage, passing 5001 to eJNIEvent; the used size and the next reset time
 * are Longs starting at 0.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferLimitsUpdate : eJNIEvent(5001) {

    var filesSizeCurrentUsed         : Long  = 0
    var nextFilesSizeUsedResetDt     : Long  = 0
}
