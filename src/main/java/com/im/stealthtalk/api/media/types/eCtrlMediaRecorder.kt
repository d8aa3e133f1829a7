/*
 * Owns at most one eMediaRecorder. Create builds and initializes a new one and only logs if Init
 * fails. Destroy stops and finishes the current recorder, then clears the field.
 */
package com.im.stealthtalk.api.media.types

import com.im.stealthtalk.api.media.eMediaRecorder
import com.im.stealthtalk.api.types.eLog

class eCtrlMediaRecorder {
    private var mediaRecorder: eMediaRecorder? = null

    fun MediaRecorderCreate() {
        eLog.DEBUG(TAG, "[MediaRecorderCreate]")

        mediaRecorder = eMediaRecorder()
        if (!mediaRecorder!!.Init()) {
            eLog.ERROR(TAG, "[MediaRecorderCreate] failed")
        }
    }

    fun MediaRecorderDestroy() {
        if (null != mediaRecorder) {
            eLog.DEBUG(TAG, "[MediaRecorderDestroy]")
            mediaRecorder!!.Stop()
            mediaRecorder!!.Done()
        }

        mediaRecorder = null
    }

    companion object {
        private const val TAG = "eCtrlMediaRecorder"
    }
}
