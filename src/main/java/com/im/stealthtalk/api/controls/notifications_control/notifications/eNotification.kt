/*
 * Base builder for the app's notifications. It fixes the notification id at construction, applies
 * the shared accent color and small icon, and posts or cancels itself through a
 * NotificationManagerCompat. Subclass init blocks run after this class's init, so they can
 * override the color and icon. Show calls build() on every post.
 */
package com.im.stealthtalk.api.controls.notifications_control.notifications

import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.im.stealthtalk.R
import com.im.stealthtalk.eApplication

abstract class eNotification(private val notificationId: Int, _channelId: String) : NotificationCompat.Builder(eApplication.Instance(), _channelId) {

    // - PUBLIC METHODS - /

    fun Cancel(_notificationManager : NotificationManagerCompat){
        Cancel(_notificationManager, null)
    }

    open fun Show(_notificationManager : NotificationManagerCompat, _channelId: String){
        Show(_notificationManager, _channelId, null)
    }

    open fun Show(_notificationManager : NotificationManagerCompat, _channelId: String, _tag : String?) {
        // On API 26 and above, the channel passed here replaces the one given to the constructor
        // or set by a subclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setChannelId(_channelId)
        _notificationManager.notify(_tag, notificationId, build())
    }

    // - PRIVATE METHODS - /

    private fun Cancel(_notificationManager : NotificationManagerCompat, _tag : String?){
        // The manager matches on tag and id together. This private overload is only reached
        // through the public Cancel, which always passes a null tag, so notifications posted with
        // a non-null tag are not removed here.
        _notificationManager.cancel(_tag, notificationId)
    }

    init {
        setColor(ContextCompat.getColor(eApplication.Instance(), R.color.primary))
        setSmallIcon(R.drawable.ic_notification)
    }

    // - GETTERS / SETTERS - /

    fun NotificationId() = notificationId
}
