/*
 * Sends one image file from a content URI as a state machine: a GIF or image of at most 300 KB is
 * read, Base64-encoded and handed to the native core as a single image event, and anything larger
 * or of another type is uploaded through the file transfer control. Each transition goes through
 * State, which broadcasts the new state and then runs that state's handler, so transitions can
 * chain synchronously. File reads run on a background executor and post their result back to the
 * UI thread. Upload progress arrives through OnEvent and is matched by the stored upload operation
 * id.
 */
package com.im.stealthtalk.api.controls.sds_control.operations

import android.net.Uri
import android.util.Base64
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventOperationImageSendStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferUploadStateUpdate
import com.im.stealthtalk.jni.events.sds.eJNIEventImageSend
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import java.io.InputStream
import java.util.concurrent.Executors

class eOperationImageSend : eOperation {

    enum class eState {
        S_OPEN,
        S_STARTING,
        /**
         * A routing state only: its handler immediately moves on to either the GIF or the image
         * text state.
         */
        S_SEND_AS_TEXT,
        S_SEND_GIF_AS_TEXT,
        S_SEND_IMAGE_AS_TEXT,
        S_SEND_AS_FILE,
        /**
         * No handler runs for this state; the operation stays here until an upload event for the
         * stored id reports completion or failure.
         */
        S_WAIT_FILE_SEND,
        S_COMPLETE,
        S_FAIL
    }

    /**
     * Included in every state update event, so listeners can tell which image send changed.
     */
    val id: Int

    private val uidTRI: Int
    private val isProtected: Boolean
    private val selfDestructPeriod: eSelfDestructPeriod
    private val imageFileUri: Uri
    private val caption: String?

    private var state: eState = eState.S_OPEN

    /**
     * Stays INVALID_ID unless the file path has started an upload; upload events are filtered by
     * comparing against this value.
     */
    private var fileSendOperationId: Int = Int.INVALID_ID

    constructor(_owner: eOperationOwner,
                id: Int,
                uidTRI: Int,
                isProtected: Boolean,
                selfDestructPeriod: eSelfDestructPeriod,
                imageFileUri: Uri,
                caption: String?) : super(_owner) {
        this.id = id

        this.uidTRI = uidTRI
        this.isProtected = isProtected
        this.selfDestructPeriod = selfDestructPeriod
        this.imageFileUri = imageFileUri
        this.caption = caption
    }

    /**
     * Operation interface
     */

    override fun Start(): Boolean {
        // The first transition is posted to the UI thread rather than run inline, so the chained
        // handlers never execute on the caller's stack during Start.
        if (super.Start()) {
            eUtilsUiThread.Post { State(eState.S_STARTING) }
            return true
        }

        return false
    }

    override fun OnEvent(_event: eEvent) {
        // Any event ID other than the upload update falls through to the base operation's
        // handling.
        when (_event.ID()) {
            // File transfer upload state update
            2001 -> {
                this.OnEventImageFileUploadStateUpdate(_event.Cast<eEventFileTransferUploadStateUpdate>())
            }
            else -> super.OnEvent(_event)
        }
    }

    /**
     * Private / State
     */

    private fun State(state: eState) {
        // Setting the current state again is ignored, so no duplicate update event is sent and no
        // handler runs twice.
        if (this.state != state) {
            eLog.DEBUG("eOperationImageSend", "[State] ${this.state} => $state")
            this.state = state

            // The update is broadcast before the handler runs, so listeners see each intermediate
            // state in order even when the handler immediately moves on to another one.
            eEventRouter.Send(eEventOperationImageSendStateUpdate(id, state))

            // S_OPEN and S_WAIT_FILE_SEND have no handler and simply stay until something else
            // calls State.
            when(this.state) {
                eState.S_STARTING -> this.OnStateStarting()
                eState.S_SEND_AS_TEXT -> this.OnStateSendAsText()
                eState.S_SEND_GIF_AS_TEXT -> this.OnStateSendGifAsText()
                eState.S_SEND_IMAGE_AS_TEXT -> this.OnStateSendImageAsText()
                eState.S_SEND_AS_FILE -> this.OnStateSendAsFile()

                eState.S_COMPLETE -> this.OnComplete()
                eState.S_FAIL -> this.OnFail()
                else -> { }
            }

        }
    }

    private fun OnStateStarting() {
        // If the URI's display info cannot be read, the send fails here without trying either
        // path.
        val displayInfo = eUtilsFile.FileDisplayInfoByUri(_fileUri = imageFileUri)
        if (displayInfo != null) {
            if (eUtilsFile.IsGif(_fileUri = imageFileUri) || eUtilsFile.IsImage(_fileUri = imageFileUri)) { // Text Flow
                // The limit is 300 * 1024 = 307200 bytes, so a 200 KB image (204800 bytes) takes
                // the text path and a 400 KB image (409600 bytes) is uploaded as a file.
                if (displayInfo.fileSize <= 300 * 1024) {
                    this.State(eState.S_SEND_AS_TEXT)
                } else {
                    this.State(eState.S_SEND_AS_FILE)
                }
            } else {
                this.State(eState.S_SEND_AS_FILE) // Send as File
            }
        } else {
            eLog.DEBUG("eOperationImageSend", "[OnStateStarting] Can't load file info")
            this.State(eState.S_FAIL)
        }
    }

    private fun OnStateSendAsText() {
        if (eUtilsFile.IsGif(_fileUri = imageFileUri)) {
            this.State(eState.S_SEND_GIF_AS_TEXT)
        } else {
            this.State(eState.S_SEND_IMAGE_AS_TEXT)
        }
    }

    private fun OnStateSendGifAsText() {
        // The whole file is read into memory on a background thread, which keeps this read off the
        // UI thread.
        Executors.newSingleThreadExecutor().execute {
            var inputStream: InputStream? = null

            try {
                try {
                    inputStream = eApplication.Instance().contentResolver.openInputStream(imageFileUri)
                    if (inputStream != null) {
                        val fileBytes = inputStream.readBytes()
                        // The GIF is encoded with Base64.DEFAULT flags, while the image path uses
                        // NO_WRAP.
                        val fileBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT)

                        // Building and sending the native event, and the resulting state change,
                        // are posted back to the UI thread so that state is only ever changed
                        // there.
                        eUtilsUiThread.Post {
                            val event = eJNIEventImageSend(
                                uidTRI = this.uidTRI,
                                isProtected = this.isProtected,
                                data = fileBase64,
                                caption = this.caption,
                                selfDestructPeriod = selfDestructPeriod.ToValue(),
                                isGif = true
                            )

                            if (eCore.EventSend(event)) {
                                this.State(eState.S_COMPLETE)
                            } else {
                                eLog.ERROR("eOperationImageSend", "[OnStateSendGifAsText] can't send event to c++")
                                this.State(eState.S_FAIL)
                            }
                        }
                    }
                } catch (e: Exception) {
                    eLog.ERROR("eOperationImageSend", "[OnStateSendGifAsText] error/" + e.localizedMessage)
                    eUtilsUiThread.Post { this.State(eState.S_FAIL) }
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: Exception) {
                        eLog.ERROR("eOperationImageSend", "[OnStateSendGifAsText] file close error/" + e.localizedMessage)
                    }
                }
            } catch (e: Exception) {
                eLog.ERROR("eOperationImageSend", "[OnStateSendAsText] " + e.localizedMessage)
            }
        }
    }

    private fun OnStateSendImageAsText() {
        Executors.newSingleThreadExecutor().execute {
            try {
                val inputStream = eApplication.Instance().contentResolver.openInputStream(imageFileUri)
                if (inputStream != null) {
                    // use closes the stream after reading, including when the read throws.
                    val fileBytes = inputStream.use { it.readBytes() }
                    val fileBase64 = Base64.encodeToString(fileBytes, Base64.NO_WRAP)

                    eUtilsUiThread.Post {
                        val event = eJNIEventImageSend(
                            uidTRI = this.uidTRI,
                            isProtected = this.isProtected,
                            data = fileBase64,
                            caption = this.caption,
                            selfDestructPeriod = selfDestructPeriod.ToValue(),
                            isGif = false
                        )

                        if (eCore.EventSend(event)) {
                            this.State(eState.S_COMPLETE)
                        } else {
                            eLog.ERROR("eOperationImageSend", "[OnStateSendAsText] can't send event to c++")
                            this.State(eState.S_FAIL)
                        }
                    }
                }
            } catch (e: Exception) {
                eLog.ERROR("eOperationImageSend", "[OnStateSendImageAsText] error/" + e.localizedMessage)
                // Any failure while opening, reading or encoding the file is reported as S_FAIL on
                // the UI thread.
                eUtilsUiThread.Post { this.State(eState.S_FAIL) }
            }
        }
    }

    private fun OnStateSendAsFile() {
        // UploadStart returns the id of the new upload operation. A valid id leaves this operation
        // in S_SEND_AS_FILE until upload events arrive through OnEvent.
        this.fileSendOperationId = eCore.Get().FileTransferControl().UploadStart(this.uidTRI, this.imageFileUri)
        if (!this.fileSendOperationId.IsValidId()) {
            this.State(eState.S_FAIL)
        }
    }

    private fun OnEventImageFileUploadStateUpdate(event: eEventFileTransferUploadStateUpdate) {
        eLog.DEBUG("eOperationImageSend", "[OnEventImageFileUploadStateUpdate] fileSendOperationId/" + this.fileSendOperationId + " == event.id/" + event.id + ", state/" + event.state)
        // Updates for other uploads share the same event ID and are ignored here.
        if (this.fileSendOperationId == event.id) {
            // Upload states are matched by their position in eOperationFileUpload.eState
            when(event.state.ordinal) {
                // At this upload state the upload operation is looked up again by id so the
                // caption, protection flag and self-destruct period can be passed to its Send.
                2 -> {
                    val fileUploadOperation = eCore.Get().FileTransferControl().OperationUploadFind(this.fileSendOperationId)
                    if (fileUploadOperation != null) {
                        eUtilsUiThread.Post {
                            fileUploadOperation.Send(this.caption, this.isProtected, this.selfDestructPeriod)
                        }
                        // This transition runs immediately, before the posted Send call executes.
                        this.State(eState.S_WAIT_FILE_SEND)
                    } else {
                        eLog.ERROR("eOperationImageSend", "[OnEventImageFileUploadStateUpdate] Can't find operation to continue")
                        this.State(eState.S_FAIL)
                    }
                }

                6 -> this.State(eState.S_COMPLETE) /* Send operation complete */
                // Each of the ordinals 8 to 12 ends this operation as failed; ordinals not listed
                // leave the state unchanged.
                8,
                9,
                10,
                11,
                12 -> this.State(eState.S_FAIL) /* Send operation fail */

                else -> { /* Do nothing */ }
            }
        }
    }

    /**
     * Public
     */

    fun FileSendOperationId(): Int {
        // Returns INVALID_ID when the image went by the text path or the upload never started.
        return this.fileSendOperationId
    }

    companion object
}
