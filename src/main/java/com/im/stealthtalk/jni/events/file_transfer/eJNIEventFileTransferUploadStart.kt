/*
 * Immutable event starting an upload, passing 5100 to eJNIEvent; every value is fixed at
 * construction.
 */
package com.im.stealthtalk.jni.events.file_transfer

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventFileTransferUploadStart(
    val id                  : Int, 
    val partnerUidTRI       : Int,
    val caption             : String?,
    val fileName            : String,
    val fileCacheFolderName : String,
    val fileType            : Int,
    val fileThumbnailData   : String?,
    val isSecure            : Boolean,
    val selfDestructPeriod  : Int)
    : eJNIEvent(5100)
