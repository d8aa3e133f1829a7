/*
 * Uploads one local file as a raw PUT body to a URL, sending blob headers, through the upload
 * library's background service. The class is its own LifecycleOwner, and the request observer is
 * tied to that lifecycle. Start moves it to RESUMED before subscribing so that events arrive, and
 * Stop cancels the upload and moves it to DESTROYED. Each callback looks up the transfer operation
 * by operationId and forwards progress, failure or completion to it. NotificationConfig builds the
 * system notification for each upload state.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_upload

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aChat

import java.util.UUID

import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationAction
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.extensions.getCancelUploadIntent
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest

class eFileUploader(private val operationId: Int,
                    private val srcPath: String,
                    private val dstUrl:String,
                    private val partnerUidTRI: Int,
                    private val origFileName: String
): LifecycleOwner {

    /**
     * Starts out CREATED. Only Start and Stop move it on, to RESUMED and then DESTROYED.
     */
    override val lifecycle = LifecycleRegistry(this)
    init {
        lifecycle.currentState = Lifecycle.State.CREATED
    }

    companion object {

    }

    ///////////////////////////////////////////////////////////////////////////////////
    private var requestId: String = UUID.randomUUID().toString()
    /**
     * Stays null until Start builds it.
     */
    private var request: BinaryUploadRequest? = null
    // set on error so that onCompleted does not report the upload as complete
    private var isFailed: Boolean = false
    /**
     * Returns true once the request is built, configured and subscribed. Any exception thrown
     * while doing so is logged and gives false.
     */
    fun Start(): Boolean {
        eLog.DEBUG("eFileUploader", "[Start] operationId/$operationId, partnerUidTRI/$partnerUidTRI, origFileName/${origFileName}")
        eLog.DEBUG("eFileUploader", "[Start] srcPath/${srcPath}")

        // Set before subscribing, so the observer tied to this lifecycle is already active when
        // events begin.
        lifecycle.currentState = Lifecycle.State.RESUMED
        try {
            // Setting the upload id to requestId lets Stop cancel this exact upload with
            // UploadService.stopUpload.
            request = BinaryUploadRequest(eApplication.Instance(), dstUrl)
                .setMethod("PUT")
                .setUploadID(requestId)
                .setNotificationConfig { _: Context, uploadId: String ->
                    return@setNotificationConfig NotificationConfig(uploadId)
                }
            // The body is the raw file bytes, not multipart form data. These headers ask the
            // server to store it as a block blob.
            request!!.addHeader("Accept", "*/*")
            request!!.addHeader("x-ms-version", "2019-12-12")
            request!!.addHeader("x-ms-blob-type", "BlockBlob")
            request!!.setFileToUpload(srcPath)

            request!!.subscribe(eApplication.Instance(), this, object : RequestObserverDelegate {

                // progressPercent runs from 0 to 100. If no operation is found for operationId,
                // the update is dropped.
                override fun onProgress(_context: Context, _uploadInfo: UploadInfo) {
                    eLog.DEBUG("eFileUploader", "[onProgress] code/${_uploadInfo.progressPercent}")
                    val upload: eOperationFileUpload? = (eCore.Get().FileTransferControl())
                        .OperationUploadFind(operationId)
                    upload?.UploadProgress(_uploadInfo.progressPercent)
                }

                override fun onSuccess(_context: Context, _uploadInfo: UploadInfo, _serverResponse: ServerResponse) {
                    eLog.DEBUG("eFileUploader", "Success code/${_serverResponse.code}")
                    // Completion is reported once, from onCompleted.
                }

                // The flag is never cleared, so this uploader cannot report success after any
                // error.
                override fun onError(_context: Context, _uploadInfo: UploadInfo, _exception: Throwable) {
                    eLog.DEBUG("eFileUploader", "[onError] ${_exception.message} retries/${_uploadInfo.numberOfRetries}")
                    isFailed = true
                    val upload: eOperationFileUpload? = (eCore.Get().FileTransferControl())
                        .OperationUploadFind(operationId)
                    // Passes the exception's localized message as the failure reason. It may be
                    // null.
                    upload?.UploadFailed(_exception.localizedMessage)
                }

                // Runs after either success or error. For example, after onError has set isFailed,
                // the operation gets UploadFailed only and never UploadComplete.
                override fun onCompleted(_context: Context, _uploadInfo: UploadInfo) {
                    eLog.DEBUG("eFileUploader", "[onCompleted]")
                    if(!isFailed) {
                        eLog.DEBUG("eFileUploader", "[onCompleted] processing")
                        val upload: eOperationFileUpload? = (eCore.Get().FileTransferControl())
                            .OperationUploadFind(operationId)
                        upload?.UploadComplete()
                    }
                }

                // Reports completion whatever the value of isFailed.
                override fun onCompletedWhileNotObserving() {
                    eLog.DEBUG("eFileUploader", "Completed while not observing")
                    val upload: eOperationFileUpload? = (eCore.Get().FileTransferControl())
                        .OperationUploadFind(operationId)
                    upload?.UploadComplete()
                }
            })
            return true
        } catch (e: Exception) {
            eLog.ERROR("eFileUploader", "[Start] error/${e.localizedMessage}")
        }
        return false
    }

    /**
     * Cancels the upload through the service first, then DESTROYED detaches the observer so that
     * no further callbacks reach the operation.
     */
    fun Stop(){
        eLog.DEBUG("eFileUploader", "[Stop]")
        UploadService.stopUpload(this.requestId)
        lifecycle.currentState = Lifecycle.State.DESTROYED
    }

    fun Id(): String{
        return this.requestId
    }


    /**
     * Called by the library with the upload id when it builds the notification. A null id means
     * the progress state gets no cancel button.
     */
    private fun NotificationConfig(_requestId: String?): UploadNotificationConfig {
        // The operation ID as request code gives each upload its own PendingIntent, so
        // FLAG_UPDATE_CURRENT only refreshes this upload's extra. FLAG_IMMUTABLE
        // exists only from API 23, hence the version check.
        val clickIntent: PendingIntent = PendingIntent.getActivity(
            eApplication.Instance(), operationId, Intent(eApplication.Instance(), aChat::class.java).apply{
                putExtra("bundle_extra_uid_tri", partnerUidTRI)
            },
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Decoded again on every call, and shared as the large icon of all four states.
        val icon: Bitmap = BitmapFactory.decodeResource(eApplication.Instance().resources, R.drawable.ic_file_transfer_notification)

        val errorActions = arrayListOf<UploadNotificationAction>()
        val progressActions = arrayListOf<UploadNotificationAction>()

        // The cancel intent targets this upload's id, so tapping it stops only this transfer.
        if(_requestId != null) {
            progressActions.add(
                UploadNotificationAction(
                    com.im.stealthtalk.R.drawable.notification_in_app_fail,
                    eLocalizationControl.Get("cancel"),
                    eApplication.Instance().getCancelUploadIntent(_requestId)
                )
            )
        }
        // The channel id must equal the one registered in eFileUploadManager.Initialize. The
        // success, error and cancelled states use the empty errorActions list, so they show no
        // buttons. Cancelled leaves autoClear at the library default.
        return UploadNotificationConfig(
            notificationChannelId = "com.app.stealthtalk.notification.uploading_file",
            isRingToneEnabled = false,
            progress = UploadNotificationStatusConfig(
                title = origFileName,
                message = eLocalizationControl.Get("file_transfer_system_notification_uploading"),
                iconResourceID = android.R.drawable.ic_menu_upload,
                iconColorResourceID = ContextCompat.getColor(eApplication.Instance(), R.color.primary_icon),
                largeIcon = icon,
                clickIntent = clickIntent,
                clearOnAction = true,
                actions = progressActions,
                autoClear = false
            ),
            success = UploadNotificationStatusConfig(
                title = origFileName,
                message = eLocalizationControl.Get("file_transfer_system_notification_uploaded"),
                iconResourceID = android.R.drawable.ic_menu_upload,
                iconColorResourceID = ContextCompat.getColor(eApplication.Instance(), R.color.primary_icon),
                largeIcon = icon,
                clickIntent = clickIntent,
                clearOnAction = true,
                actions = errorActions,
                autoClear = false
            ),
            error = UploadNotificationStatusConfig(
                title = origFileName,
                message = eLocalizationControl.Get("file_transfer_system_notification_uploading"),
                iconResourceID = android.R.drawable.ic_menu_upload,
                iconColorResourceID = ContextCompat.getColor(eApplication.Instance(), R.color.primary_icon),
                largeIcon = icon,
                clickIntent = clickIntent,
                clearOnAction = true,
                actions = errorActions,
                autoClear = false
            ),
            cancelled = UploadNotificationStatusConfig(
                title = origFileName,
                message = eLocalizationControl.Get("file_transfer_system_notification_uploading"),
                iconResourceID = android.R.drawable.ic_menu_upload,
                iconColorResourceID = ContextCompat.getColor(eApplication.Instance(), R.color.primary_icon),
                largeIcon = icon,
                clickIntent = clickIntent,
                clearOnAction = true,
                actions = errorActions
            )
        )
    }

}
