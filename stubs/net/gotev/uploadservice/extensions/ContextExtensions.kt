// Stand-in for gotev uploadservice 4.x extensions.getCancelUploadIntent: a PendingIntent that cancels one upload.
package net.gotev.uploadservice.extensions

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import net.gotev.uploadservice.UploadService

fun Context.getCancelUploadIntent(uploadId: String): PendingIntent {
    val intent = Intent(UploadService.ACTION_CANCEL_UPLOAD)
        .setPackage(packageName)
        .putExtra(UploadService.EXTRA_UPLOAD_ID, uploadId)
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
    return PendingIntent.getBroadcast(this, uploadId.hashCode(), intent, flags)
}
