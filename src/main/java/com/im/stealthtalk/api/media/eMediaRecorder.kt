/*
 * Records the microphone while a call runs and hands each captured block to the core as an event.
 * Init opens the recorder and starts a reader thread. The thread reads fixed-size blocks until
 * isRecording turns false. Stop ends that loop, joins the thread and stops the recorder. Done then
 * releases it.
 */
package com.im.stealthtalk.api.media

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.media.eJNIEventMediaRecorderDataRead

/**
 * Captures the microphone for a call, 16 kHz mono 16-bit PCM, and posts it to the core in 20 ms
 * blocks from its own thread.
 */
class eMediaRecorder {

    /**
     * Set only when Init succeeds. Stop stops it and Done releases it and clears it.
     */
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    /**
     * Written by Stop on the caller's thread and read by the reader loop. Volatile makes the loop
     * see the change and exit.
     */
    @Volatile private var isRecording = false

    /**
     * False when the microphone cannot be opened, for example without RECORD_AUDIO.
     */
    @SuppressLint("MissingPermission")
    fun Init(): Boolean {
        // The buffer is at least four blocks: 640 × 4 = 2560 bytes, or the platform minimum if
        // that is larger.
        val bufferSize = maxOf(
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
            BLOCK_SIZE * 4)
        val record = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        // A recorder that failed to open is released right away, so nothing is kept and Init
        // returns false.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            eLog.ERROR(TAG, "[Init] microphone not available")
            record.release()
            return false
        }

        audioRecord = record
        record.startRecording()
        isRecording = true
        // The thread gets the record directly, so the loop does not depend on the audioRecord
        // field.
        thread = Thread({ Read(record) }, TAG).apply { start() }
        return true
    }

    fun Stop() {
        isRecording = false
        // The reader must finish its last read before audioRecord.stop() runs below. Joining first
        // keeps the recorder from being stopped under a running read.
        thread?.join()
        thread = null
        audioRecord?.stop()
    }

    fun Done() {
        audioRecord?.release()
        audioRecord = null
    }

    private fun Read(_record: AudioRecord) {
        // One block is 16000 / 50 × 2 = 640 bytes, which is 320 samples.
        val buffer = ByteArray(BLOCK_SIZE)
        while (isRecording) {
            val size = _record.read(buffer, 0, buffer.size)
            if (size > 0)
                // The buffer is reused on the next read. Each event gets its own copy of exactly
                // size bytes.
                eCore.EventPost(eJNIEventMediaRecorderDataRead(buffer.copyOf(size), size))
            else if (size < 0) {
                // A negative size is an AudioRecord error code. The loop ends on it, while a
                // zero-length read just retries.
                eLog.ERROR(TAG, "[Read] error/$size")
                break
            }
        }
    }

    companion object {
        private const val TAG = "eMediaRecorder"
        private const val SAMPLE_RATE = 16000
        // 20 ms of 16-bit mono samples
        private const val BLOCK_SIZE = SAMPLE_RATE / 50 * 2
    }
}
