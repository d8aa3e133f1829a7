/*
 * Holds the summary shown for one conversation in the recent list and derives its preview text.
 * ContentUpdate picks one source in priority order: a secure flag hides content behind a localized
 * label, and a non-null body is shown directly or, for images and GIFs, unpacked through
 * eImageDataUnserializer to use its caption or a localized label. Otherwise a file name is
 * classified by extension and MIME type into a localized file-kind label. The flag fields steer
 * which branch runs, so they must be set before ContentUpdate is called.
 */
package com.im.stealthtalk.api.controls.history_control.types

import android.webkit.MimeTypeMap

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile

/**
 * Constructor parameters default to empty or UNDEFINED values so callers can fill in only the
 * fields their history type needs; every field except abRecordUid stays mutable.
 */
class eRecentItem(val abRecordUid: Int,
                  var historyItemType: eHistoryItemType = eHistoryItemType.UNDEFINED,
                  var dt: Long = 0L,
                  var unreadCount: Int = 0,
                  // Files
                  var fileName: String? = null,
                  // Visual
                  var isIncome: Boolean = false,
                  var isSecure: Boolean = false,
                  // IMAGE & GIF
                  var isImage: Boolean = false,
                  var isGif: Boolean = false,
                  // Call & SystemNotifications
                  var systemNotificationType: eHistorySystemNotificationType = eHistorySystemNotificationType.UNDEFINED,
                  var callIsVerification: Boolean = false,
                  var callIsGroup: Boolean = false,
                  var callType: eHistorySystemNotificationCallType = eHistorySystemNotificationCallType.UNDEFINED,
                  var callDuration: Long = 0L,
                  var participantsCount: Int = 0,
                  var callReason: eHistorySystemNotificationCallReason = eHistorySystemNotificationCallReason.EMPTY,
                  var isTyping: Boolean = false): eRecyclerItem
{
    // Only ContentUpdate writes this; when the secure flag is off and both the body and the file
    // name are null, it keeps its previous value.
    var content: String? = null
        private set

    // Events (update data)
    fun ContentUpdate(_content: String?)
    {
        eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] fileName/$fileName")

        // The secure check comes first, so a secure item never exposes its body or file name, even
        // when both are present.
        if (isSecure)
        {
            eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] secure message")
            content = eLocalizationControl.Get("efragment_recent_sds_secured")
        }
        else if (_content != null)
        {
            eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] content exist")

            // Image and GIF bodies are serialized payloads rather than text, so they go through
            // the unserializer instead of being shown raw.
            if (isGif || isImage)
            {
                eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] content gif or image as text")

                val _imageUnserializer = eImageDataUnserializer(_content)
                // A valid payload with a decoded caption shows that caption instead of a type
                // label.
                content = if (_imageUnserializer.IsValid())
                {
                    if (_imageUnserializer.Caption() != null)
                    {
                        _imageUnserializer.Caption()
                    }
                    else if (isGif)
                    {
                        eLocalizationControl.Get("recent_item_sds_gif")
                    }
                    else
                    {
                        eLocalizationControl.Get("recent_item_sds_image")
                    }
                }
                else if (isGif)
                {
                    eLocalizationControl.Get("recent_item_sds_image")
                }
                else
                {
                    eLocalizationControl.Get("recent_item_sds_gif")
                }
            }
            else
            {
                eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] content simple message")
                // Plain bodies are stored unchanged, including empty strings.
                content = _content
            }
        }
        else if (fileName != null)
        {
            eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] fileName exist")

            // The not-null assertion relies on the check above; fileName is a mutable property, so
            // the compiler cannot smart-cast it.
            val _fileExtension = eUtilsFile.FileExtension(fileName!!)

            if (_fileExtension != null)
            {
                eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] file extension/$_fileExtension")

                // Check extension to determine file type
                val _mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(_fileExtension)
                // For example, a name ending in .mp4 resolves to video/mp4 and, if eMediaFileType
                // maps that to MP4, gets the video label.
                val _fileType = eMediaFileType.GetFileTypeForMimeType(_mimeType)
                // Video kinds share one label and still images share another, while GIF and PDF
                // have their own; every other result falls to the unknown label.
                when(_fileType)
                {
                    eMediaFileType.VIDEO_ALL -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.MPEG -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.MPG -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.MP4 -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.M4V -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.V_3GP -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.V_3GPP -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.V_3G2 -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.V_3GPP2 -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.MKV -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.WEBM -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.AVI -> { content = eLocalizationControl.Get("efragment_recent_file_type_video") }
                    eMediaFileType.IMAGE_ALL -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.JPG -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.JPEG -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.GIF -> { content = eLocalizationControl.Get("efragment_recent_file_type_gif") }
                    eMediaFileType.PNG -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.BMP -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.WBMP -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.WEBP -> { content = eLocalizationControl.Get("efragment_recent_file_type_image") }
                    eMediaFileType.PDF -> { content = eLocalizationControl.Get("efragment_recent_file_type_pdf") }
                    else -> { content = eLocalizationControl.Get("efragment_recent_file_type_unknown") }
                }
            }
            else
            {
                // Without an extension no MIME lookup is tried and the unknown label is used.
                eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] file extension not extracted from file name")
                content = eLocalizationControl.Get("efragment_recent_file_type_unknown")
            }
        }

        eLog.DEBUG("eRecentItem", "[ContentUpdate][$abRecordUid] content/$content")
    }

    companion object
}
