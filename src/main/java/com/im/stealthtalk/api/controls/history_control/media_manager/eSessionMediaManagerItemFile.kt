/*
 * Extends the media entry with a file name and transfer id, and builds the external-storage path
 * where the file is expected after extraction.
 */
package com.im.stealthtalk.api.controls.history_control.media_manager

import com.im.stealthtalk.ui.utils.eUtilsEnvironment

import java.io.File

class eSessionMediaManagerItemFile(uidTRI: Int,
                                   sdsId: Int,
                                   itemUid: Int,
                                   isSecure: Boolean,
                                   isOutgoing: Boolean,
                                   dtSent: Long,
                                   fileSize: Long,
                                   isVideo: Boolean,
                                   val fileName: String?,
                                   val fileTransferId: Int) : eSessionMediaManagerItem(uidTRI, sdsId, itemUid, isSecure, isOutgoing, dtSent, fileSize, isVideo)
{
    /**
     * Joins external storage, cache/extracted, the transfer id and the file name as path segments,
     * so id 7 and report.pdf give .../cache/extracted/7/report.pdf.
     */
    val fileExportedPath = String.format("%s%s%s%s%s%s%s",
                                        eUtilsEnvironment.PATH_STORAGE_EXTERNAL,
                                        File.separator, "cache/extracted",
                                        File.separator, fileTransferId,
                                        File.separator, fileName)
}
