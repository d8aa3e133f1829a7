/*
 * Keeps a list of active downloads and polls each one's state on the UI thread while the list is
 * not empty. Starting a download or re-attaching to one adds it to the list and schedules polling.
 * Stopping removes the matching entries and reschedules.
 */
package com.im.stealthtalk.api.controls.file_transfer.file_download

import android.net.Uri
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionLong

class eFileDownloadManager {
    companion object {}

    // Variables
    // Private Variables
    private val downloads: MutableList<eFileDownloader> = arrayListOf()
    /**
     * Polls every download, then goes back through CheckUpdaters, so one cycle takes about 150 ms
     * (100 ms here plus 50 ms there) and repeats until the list is empty.
     */
    private val updater = Runnable {
        for(download in downloads) {
            download.StateUpdate()
        }
        if(downloads.isNotEmpty()) {
            eUtilsUiThread.PostDelayed({ CheckUpdaters() }, 100)
        }
    }

    // Methods
    // Private
    private fun CheckUpdaters() {
        // Removing any pending updater first keeps at most one updater run queued, even when
        // several starts reach this method.
        eUtilsUiThread.RemoveCallback(updater)
        if(downloads.isNotEmpty()) {
            eUtilsUiThread.PostDelayed(updater, 50)
        }
    }

    // Public
    fun FileDownloadStart(operationId: Int, _src: Uri, _dst: Uri): Long {
        eLog.DEBUG("eFileDownloadManager", "[FileDownloadStart]")
        val downloader = eFileDownloader(operationId, _src, _dst)
        val dlmId = downloader.Start()
        if(eExtensionLong.IsValidId(dlmId)) {
            downloads.add(downloader)
            eUtilsUiThread.PostDelayed({ CheckUpdaters() }, 50)
        }
        return dlmId
    }

    fun DownLoadStartedAdd(operationId: Int, downloadManagerId: Long): Long {
        eLog.DEBUG("eFileDownloadManager", "[DownLoadStartedAdd][$operationId]")
        val downloader = eFileDownloader(operationId, downloadManagerId)
        val dlmId = downloader.Start()
        // Start returns the given id unchanged when it is valid, so this check rejects only an
        // invalid id.
        if(dlmId == downloadManagerId) {
            downloads.add(downloader)
            eUtilsUiThread.PostDelayed({ CheckUpdaters() }, 50)
        }
        return dlmId
    }

    fun FileDownloadStop(downloadManagerId: Long) {
        eLog.DEBUG("eFileDownloadManager", "[FileDownloadStop][$downloadManagerId]")
        downloads.removeAll { if(it.DownLoadManagerId() == downloadManagerId) { it.Stop(); true; } else { false; } }
        CheckUpdaters()
    }
}
