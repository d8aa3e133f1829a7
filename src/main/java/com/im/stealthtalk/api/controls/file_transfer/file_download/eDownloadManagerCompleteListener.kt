/*
 * Receives system broadcasts. When DownloadManager reports a finished download with a usable id,
 * it passes that id to the file-transfer control on the UI thread once the app context can work.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eDownloadManagerCompleteListener : BroadcastReceiver() {
    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        eLog.DEBUG("eDownloadManagerCompleteListener", "[onReceive]")
        if(intent?.action ==  DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            eLog.DEBUG("eDownloadManagerCompleteListener", "[onReceive] download complete")
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // getLongExtra returns the -1 default when the extra is absent, so a completion
            // broadcast without an id is dropped instead of reported.
            if (id != -1L) {
                eUtilsUiThread.PostWhenContextCanWork {
                    eCore.Get().FileTransferControl().DownloadCompleted(id)
                }
            }
        }
    }
}
