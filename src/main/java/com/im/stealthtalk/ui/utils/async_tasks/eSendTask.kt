/*
 * Sends chat messages off the UI thread: the task is executed with a batch of eMessage objects,
 * and doInBackground hands itself to each message's Send so every subclass decides how it is
 * delivered. Text messages go to SDSControl().SendSDS, with the secure flag and self-destruct
 * period read back through the task's private accessors. URI image messages decode the referenced
 * image into a bitmap, re-encode it as PNG and then as Base64 text, and can delete the source
 * file. The companion function wraps one URI image message in a new task and executes it.
 */
package com.im.stealthtalk.ui.utils.async_tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException

class eSendTask : eAsyncTask<eSendTask.eMessage, Void, Void>() {

    /**
     * Each message carries its target uid, secure flag and self-destruct period; Send runs on the
     * task's background thread.
     */
    abstract class eMessage(
        val uidTRI: Int,
        val isSecure: Boolean,
        val selfDestructPeriod: eSelfDestructPeriod
    ) {
        abstract fun Send(_task: eSendTask)
    }

    /**
     * The base constructor is given false and SDP_NEVER here, so a text message is never secure
     * and never self-destructs.
     */
    class eTextMessage(
        uidTRI: Int,
        private val text: String
    ) : eMessage(
        uidTRI, false, eSelfDestructPeriod.SDP_NEVER
    ) {

        override fun Send(_task: eSendTask) {
            eCore.Get().SDSControl().SendSDS(
                uidTRI,
                _task.IsSecure(this),
                text,
                _task.GetSelfDestructPeriod(this)
            )
        }
    }

    class eBase64ImageMessage(
        uidTRI: Int,
        private val base64Message: String
    ) : eMessage(
        uidTRI, false, eSelfDestructPeriod.SDP_NEVER
    ) {

        override fun Send(_task: eSendTask) {
            eUtilsUiThread.Post {}
        }
    }

    /**
     * JvmOverloads lets Java callers leave out autoClean, which then defaults to false.
     */
    class eUriImageMessage @JvmOverloads constructor(
        uidTRI: Int,
        isSecure: Boolean,
        _selfDestructPeriod: eSelfDestructPeriod,
        private val fileUri: Uri?,
        private val autoClean: Boolean = false
    ) : eMessage(
        uidTRI, isSecure, _selfDestructPeriod
    ) {

        override fun Send(_task: eSendTask) {
            if (fileUri != null) {
                // A URI that cannot be opened yields null here, so Send returns without sending
                // anything.
                val input = try {
                    eApplication.Instance().contentResolver
                        .openInputStream(fileUri)
                } catch (e: FileNotFoundException) {
                    null
                }
                if (input != null) {
                    val output = ByteArrayOutputStream()
                    // decodeStream returns null for data it cannot decode; in that case nothing is
                    // encoded and only the input stream is closed.
                    val bitmap = BitmapFactory.decodeStream(input)
                    if (bitmap != null) {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                        val content_ = Base64.encodeToString(
                            output.toByteArray(), Base64.DEFAULT
                        )
                        if (content_ != null) {
                            // Remove the source file once its content has been encoded
                            if (autoClean) {
                                // The URI's path is treated as a file path; a null path or a
                                // missing file means nothing is deleted.
                                fileUri.path?.let { File(it) }?.apply {
                                    if (exists()) {
                                        delete()
                                    }
                                }
                            }
                            eUtilsUiThread.Post {}
                        }
                        // The bitmap is recycled only after its bytes have been encoded, because
                        // recycling frees its pixel memory.
                        bitmap.recycle()
                        output.close()
                    }
                    input.close()
                }
            }
        }
    }

    companion object {

        fun SendUriImageMessage(
            uidTRI: Int,
            isSecure: Boolean,
            _selfDestructPeriod: eSelfDestructPeriod,
            _uri: Uri,
            autoClean: Boolean
        ) {
            val task = eSendTask()
            task.execute(
                eUriImageMessage(uidTRI, isSecure, _selfDestructPeriod, _uri, autoClean)
            )
        }
    }

    override fun doInBackground(vararg _messages: eMessage?): Void? {
        // Messages are sent one after another in the order given, and null entries are skipped.
        _messages.iterator().forEach { message -> message?.Send(this@eSendTask) }
        return null
    }

    private fun GetSelfDestructPeriod(message: eMessage): eSelfDestructPeriod = message.selfDestructPeriod

    private fun IsSecure(message: eMessage): Boolean = message.isSecure
}
