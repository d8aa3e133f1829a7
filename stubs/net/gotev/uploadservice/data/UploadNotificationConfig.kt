// Stand-in for gotev uploadservice 4.x UploadNotificationConfig: the upload notification's channel and its look in each state.
package net.gotev.uploadservice.data

class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig
)
