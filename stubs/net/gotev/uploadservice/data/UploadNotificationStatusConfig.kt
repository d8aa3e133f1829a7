// Stand-in for gotev uploadservice 4.x UploadNotificationStatusConfig: what the upload notification shows in one state.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap

class UploadNotificationStatusConfig(
    val title: String?,
    val message: String?,
    val iconResourceID: Int,
    val iconColorResourceID: Int,
    val largeIcon: Bitmap?,
    val clickIntent: PendingIntent?,
    val clearOnAction: Boolean,
    val actions: ArrayList<UploadNotificationAction>,
    val autoClear: Boolean = false
)
