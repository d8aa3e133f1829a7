/*
 * Prepares a picked file for upload by walking a fixed chain of states: read the name and size
 * from the Uri, reject an empty file or a missing name, check the account size and transfer
 * limits, copy the file into a per-operation cache folder, then build a thumbnail and detect the
 * file type. Start posts the first step, and from there each handler calls State for the next one
 * directly, so every step up to the thumbnail runs in one call chain. The thumbnail step starts an
 * eRecognizeFileTask and resumes the chain from its result listener. A failure stores a localized
 * errorDesc, sends eEventFileTransferPrepareError with it and calls OnFail, while success calls
 * OnComplete. The accessors expose the collected name, size, copy folder, thumbnail and type to
 * the owner.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_upload

import android.net.Uri
import com.im.stealthtalk.api.controls.file_transfer.eOperationFileTransfer
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferPrepareError
import com.im.stealthtalk.ui.utils.async_tasks.eRecognizeFileTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import java.io.File

class eSubOperationFileUploadPrepare : eOperationFileTransfer {

    /**
     * Steps in the order they run; S_OPEN is the initial value and has no handler, so
     * State(S_OPEN) would only log and record it.
     */
    enum class eState {
        S_OPEN,  // = 0

        S_EXTRACT_NAME_AND_SIZE,

        S_CHECK_NAME,

        S_CHECK_LIMITS,

        S_MAKE_FILE_COPY,

        S_MAKE_THUMBNAIL,

        S_COMPLETE,

        S_FAIL // = 7
    }

    private val fileUri: Uri

    private var state: eState = eState.S_OPEN
    private var fileType: eFileType = eFileType.UNRECOGNIZED

    /**
     * Null until S_EXTRACT_NAME_AND_SIZE succeeds; every later handler dereferences it with !!,
     * relying on being reached only after that step.
     */
    private var fileDisplayInfo: eUtilsFile.eFileDisplayInfo? = null
    /**
     * Name of the cache subfolder holding the copy, taken from the current time in milliseconds in
     * S_MAKE_FILE_COPY.
     */
    private var fileCopyFolder: String? = null
    private var thumbnail: String? = null
    /**
     * Held while the thumbnail task runs and set back to null in its result callback.
     */
    private var thumbnailTask: eRecognizeFileTask? = null

    /**
     * Localized message sent with the failure event; it stays null on paths that fail without
     * setting it, such as an empty file.
     */
    private var errorDesc: String? = null

    // ********************************************** Constructor *******************************************************
    // Owner
    // Unique operation id
    // Source file uri
    constructor(_owner: eOperationOwner, id: Int, fileUri: Uri) : super(_owner, id) {
        this.fileUri = fileUri
    }


    // ********************************************* Open & Close *******************************************************
    override fun Start(): Boolean {
        // The first step is posted through eUtilsUiThread.Post only when the base Start returns
        // true; the rest of the chain runs from that posted block, not inside Start.
        if (super.Start()) {
            eUtilsUiThread.Post { State(eState.S_EXTRACT_NAME_AND_SIZE) }

            return true
        } else {
            return false
        }
    }


    // ******************************************** States Control ******************************************************
    private fun State(state: eState) {
        eLog.DEBUG(
            "eSubOperationFileUploadPrepare",
            "[State][" + id + "] " + this.state + " => " + state
        )

        // The field is updated before dispatch so that the handler and the log of the next
        // transition see the new state.
        this.state = state

        when (state) {
            eState.S_EXTRACT_NAME_AND_SIZE -> OnStateExtractNameAndSize()
            eState.S_CHECK_NAME -> OnStateCheckName()
            eState.S_CHECK_LIMITS -> OnStateCheckLimits()
            eState.S_MAKE_FILE_COPY -> OnStateMakeFileCopy()
            eState.S_MAKE_THUMBNAIL -> OnStateMakeThumbnail()
            eState.S_COMPLETE -> OnComplete()
            // The event is sent before OnFail and carries errorDesc as the failing handler left
            // it.
            eState.S_FAIL -> {
                // Fire event for client
                eEventRouter.Send(eEventFileTransferPrepareError(id, errorDesc))

                OnFail()
            }
            else -> {}
        }
    }

    private fun OnStateExtractNameAndSize() {
        // Get file display info
        fileDisplayInfo = eUtilsFile.FileDisplayInfoByUri(fileUri)

        if (fileDisplayInfo != null) {
            // Check if file size greater zero
            // other case - empty file - we can not send
            State(if (fileDisplayInfo!!.fileSize > 0) eState.S_CHECK_NAME else eState.S_FAIL)
        } else {
            eLog.ERROR(
                "eSubOperationFileUploadPrepare",
                "[OnStateExtractNameAndSize] get file info failed"
            )
            State(eState.S_FAIL)
        }
    }

    /**
     * A null name and a zero-length name both fail with the same localized message.
     */
    private fun OnStateCheckName() {
        // Check file name
        if (fileDisplayInfo!!.fileName == null) {
            errorDesc =
                eLocalizationControl.Get("file_transfer_error_file_prepare_file_name_empty")
            State(eState.S_FAIL)
        } else if (fileDisplayInfo!!.fileName!!.length === 0) {
            errorDesc =
                eLocalizationControl.Get("file_transfer_error_file_prepare_file_name_empty")
            State(eState.S_FAIL)
        } else {
            State(eState.S_CHECK_LIMITS)
        }
    }

    private fun OnStateCheckLimits() {
        // Check file size against account limits
        val fileSizeAllowed: Long = eCore.Get().AccountsCtrl().MaxFileSizeAllowed()

        var fileSect = fileDisplayInfo!!.fileSize

        // The comparison is strict: a file exactly at the allowance passes, and one byte over
        // fails.
        if (fileSizeAllowed < fileSect) {
            var errorDescription: String =
                eLocalizationControl.Get("file_transfer_error_file_prepare_file_size_limit_reached")

            // The localized template is filled with the file name and then the formatted
            // allowance, in that order.
            errorDescription = String.format(
                errorDescription,
                fileDisplayInfo!!.fileName,
                eUtilsFile.FormatSize(fileSizeAllowed)
            )

            this.errorDesc = errorDescription

            State(eState.S_FAIL)


        } else if (!eCore.Get().AccountsCtrl().IsFileCanBeSend(fileSect)) {
            // Reached only when the size is within the per-file allowance; this second check asks
            // the accounts control whether the size can be sent and fails with a different
            // message.
            this.errorDesc =
                eLocalizationControl.Get("file_transfer_error_file_prepare_file_transfer_limit_reached")

            State(eState.S_FAIL)


        } else {
            State(eState.S_MAKE_FILE_COPY)
        }
    }

    private fun OnStateMakeFileCopy() {
        // Create a copy (not only - rename, but real copy) file into our cache folder
        fileCopyFolder = System.currentTimeMillis().toString()

        // The copy goes under PATH_STORAGE_EXTERNAL/cache/copy/<millis>/; OnStateMakeThumbnail
        // rebuilds the same path plus the file name, so the two must stay in step.
        val fileDst = File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/cache/copy/" + fileCopyFolder + "/")

        eLog.DEBUG(
            "eSubOperationFileUploadPrepare",
            "[OnStateMakeFileCopy] path/" + fileDst.absolutePath
        )

        // fileName is non-null here because S_CHECK_NAME rejected null and empty names.
        if (eUtilsFile.CopyFile(
                eApplication.Instance()
                    .contentResolver, fileUri, fileDst, fileDisplayInfo!!.fileName!!
            )
        ) {
            State(eState.S_MAKE_THUMBNAIL)
        } else {
            errorDesc = eLocalizationControl.Get(
                "file_transfer_error_file_prepare_file_can_not_copy")
            State(eState.S_FAIL)
        }
    }

    private fun OnStateMakeThumbnail() {
        eLog.DEBUG("eSubOperationFileUploadPrepare", "[OnStateMakeThumbnail]")
        // Get thumbnail for display
        val filePath =
            eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/cache/copy/" + fileCopyFolder + "/" + fileDisplayInfo!!.fileName!!
        val file = File(filePath)

        // The task reads the local copy, not the original Uri.
        thumbnailTask = eRecognizeFileTask(Uri.fromFile(file))
        // The listener stores the task's thumbnail and type, drops the task reference and moves to
        // S_COMPLETE; this step has no transition to S_FAIL, so the chain ends only when this
        // result arrives.
        thumbnailTask!!.SetResultListener(object : eResultListener<eRecognizeFileTask.eResult> {
            override fun OnResult(
                _task: eAsyncTask<*, *, eRecognizeFileTask.eResult>,
                _result: eRecognizeFileTask.eResult
            ) {
                eLog.DEBUG("eSubOperationFileUploadPrepare", "[OnResult] type/" + _result.type)

                // Store result
                thumbnail = _result.thumbnail
                fileType = _result.type

                // Task is finished - erase pointer
                thumbnailTask = null

                // Next step
                State(eState.S_COMPLETE)
            }
        })

        // Run task
        thumbnailTask!!.execute()
    }


    // ************************************************ Temporary info **************************************************
    // Readed file display info
    fun FileDisplayInfo(): eUtilsFile.eFileDisplayInfo? {
        return fileDisplayInfo
    }

    // Temporary folder with file copy
    fun FileCopyFolder(): String? {
        return fileCopyFolder
    }

    // Thumbnail
    fun Thumbnail(): String? {
        return thumbnail
    }

    /**
     * Stays UNRECOGNIZED until the thumbnail task reports a type.
     */
    fun FileType(): eFileType {
        return fileType
    }
}
