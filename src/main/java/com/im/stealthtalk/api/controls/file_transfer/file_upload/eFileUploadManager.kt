/*
 * Configures the upload library once for the app and keeps the uploaders this manager starts.
 * Initialize sets the notification channel and retry policy that the requests built by Start use.
 * Start creates an eFileUploader and keeps it only if its request was built and subscribed, and
 * returns its request id. Stop cancels every kept uploader with that id and drops it from the
 * list.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_upload

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication

import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.RetryPolicyConfig

class eFileUploadManager {
    companion object {
        @JvmStatic
        fun Initialize(){
            eLog.DEBUG("eFileUploadManager", "[Initialize]")

            // need to initialize default notification channel for file upload
            val defaultNotificationChannel = "com.app.stealthtalk.notification.uploading_file"
            // The channel id has to match the one that eFileUploader.NotificationConfig puts on
            // its notifications.
            UploadServiceConfig.initialize(eApplication.Instance(), defaultNotificationChannel, false)
            // The arguments are initial wait, maximum wait, multiplier and retry count. Waits
            // start at 1 s, double each time and are capped at 10 s, for at most 3 retries.
            UploadServiceConfig.retryPolicy = RetryPolicyConfig(1, 10, 2, 3)

            eLog.DEBUG("eFileUploadManager", "[Initialize] complete")
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private val fileUploaders: ArrayList<eFileUploader> = arrayListOf()

    fun Start(operationId: Int, srcPath: String?, dstUrl: String?, partnerUidTRI: Int, _origFileName: String): String?{

        // A null or blank source or target returns null at once, and no uploader is created.
        if(srcPath.isNullOrBlank() || dstUrl.isNullOrBlank()) {
            return null
        }

        val uploader = eFileUploader(operationId, srcPath, dstUrl, partnerUidTRI, _origFileName)
        // An uploader whose Start fails is not kept, so Stop can only find uploaders that actually
        // subscribed.
        if(uploader.Start()) {
            fileUploaders.add(uploader)
            return uploader.Id()
        }else{
            return null
        }
    }

    fun Stop(_requestId: String){
        // Ids are random UUIDs, so this usually matches one uploader. An unknown id matches none
        // and changes nothing.
        fileUploaders.removeAll { uploader ->
            if(uploader.Id() == _requestId){
                uploader.Stop()
                true
            }else{
                false
            }
        }
    }

}
