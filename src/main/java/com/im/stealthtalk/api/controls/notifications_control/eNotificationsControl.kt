/*
 * Keeps the app's system-bar notifications in step with events from the native layer: message
 * (SDS) alerts, missed-call alerts, and the verification and call entries it cancels.
 * OnJNIEventHandle routes each event by its type code to a private handler. Message alerts are
 * built from the shared itemsSDS list, and after every change NotificationSDSUpdate redraws them
 * as a single-person or a group notification. Init must run first: it registers the receiver and,
 * from Android O on, creates the channels and a listener that re-creates them. Done unregisters
 * that listener and clears every notification the app has posted.
 */
package com.im.stealthtalk.api.controls.notifications_control

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.notifications_control.notifications.call.eNotificationCallMissed
import com.im.stealthtalk.api.controls.notifications_control.notifications.sds.eNotificationSDS
import com.im.stealthtalk.api.controls.notifications_control.notifications.sds.eNotificationSDSGroup
import com.im.stealthtalk.api.controls.notifications_control.notifications.sds.eNotificationSDSPerson
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordDelete
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdate
import com.im.stealthtalk.jni.events.context.eJNIEventContextNotificationAdd
import com.im.stealthtalk.jni.events.context.eJNIEventContextNotificationMissedCall
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsEnvironment

class eNotificationsControl {

    companion object {
        private const val TAG = "eNotificationsControl"
        private const val NOTIFICATION_CHANNEL_VERIFICATION_INCOMING = "com.app.stealthtalk.notification.verification.incoming"
        private const val NOTIFICATION_CHANNEL_VERIFICATION_CALL = "com.app.stealthtalk.notification.verification.call"
        private const val NOTIFICATION_CHANNEL_VERIFICATION_IN_PERSON = "com.app.stealthtalk.notification.verification.in_person"
        private const val NOTIFICATION_CHANNEL_SDS_COMMON = "com.app.stealthtalk.notification.sds"
        private const val NOTIFICATION_CHANNEL_CALL_COMMON = "com.app.stealthtalk.notification.call_incoming"
        private const val NOTIFICATION_CHANNEL_CALL_MISSED = "com.app.stealthtalk.notification.call_missed"
        private const val NOTIFICATION_CHANNEL_CALL_ACTIVE = "com.app.stealthtalk.notification.call_active"
        private const val NOTIFICATION_CHANNEL_SILENT = "com.app.stealthtalk.notification.silent"
        private const val ID_NOTIFICATION_BILLING = "com.app.stealthtalk.notification.billing"
        private const val NOTIFICATION_CHANNEL_UPLOADING_FILE = "com.app.stealthtalk.notification.uploading_file"
    }

    /**
     * Pending message alerts, newest first, since OnReceiveSDS inserts at index 0;
     * NotificationSDSUpdate renders the notification from this list alone.
     */
    private val itemsSDS = eNotificationItems()
    /**
     * When false, OnReceiveSDS drops incoming messages, so no new message alert is posted until it
     * is turned back on.
     */
    private var enableSdsNotifications = true

    fun CancelVerification() {
        eLog.DEBUG(TAG, "[CancelVerification]")
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_verification)
    }

    fun CancelCall() {
        eLog.DEBUG(TAG, "[CancelCall]")
        eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_call)
    }

    /**
     * Redraws only when an item for uid was actually removed; if that leaves the list empty,
     * NotificationSDSUpdate cancels the notification.
     */
    fun CancelUserSds(uid: Int) {
        if(itemsSDS.DeleteByUid(uid)) NotificationSDSUpdate()
    }

    fun CancelAllSds() {
        // The visible notification is cancelled before the list is cleared, so nothing on screen
        // outlives the items it was built from.
        eNotificationSDS.CancelNotification(eUtilsAppServices.NotificationManager())

        itemsSDS.clear()
    }

    fun EnableSdsNotifications(enable: Boolean) {
        // Acts only on a real change, so calling with the current value does nothing; turning it
        // off also clears the alerts already shown.
        if (enableSdsNotifications != enable) {
            enableSdsNotifications = enable
            if (!enable) {
                CancelAllSds()
            }
        }
    }

    fun Init() {
        eNotificationReceiver().Register()
        // Notification channels exist only from Android O on, so older devices get no listener and
        // no channels, and channelNamesUpdater stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelNamesUpdater = object : eEventListener {
                override fun OnEvent(_event: eEvent) {
                    when (_event.ID()) {
                        // Event ID 300 rebuilds every channel, which reads the localized channel
                        // names again from eLocalizationControl.
                        300 -> RegisterNotificationsChannels()
                    }
                }
            }
            eEventRouter.Register(channelNamesUpdater!!)

            // Channels are created right away, so the channel IDs exist before any notification is
            // posted to them.
            RegisterNotificationsChannels()
        }
    }

    fun Done() {
        // Does nothing when Init never set the listener, for example before Android O.
        channelNamesUpdater?.let { eEventRouter.Unregister(it) }

        eUtilsAppServices.NotificationManager().cancelAll()
    }

    /**
     * Android lets an app change only a channel's name and description once the channel exists, so
     * calling this again updates the visible names, while the sound, vibration and importance from
     * the first creation stay fixed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun RegisterNotificationsChannels() {
        /// SYSTEM NOTIFICATION CHANNELS
        val verificationIncoming = NotificationChannel(NOTIFICATION_CHANNEL_VERIFICATION_INCOMING, eLocalizationControl.Get("notification_system_channel_verification_incoming"), NotificationManager.IMPORTANCE_HIGH)
        verificationIncoming.enableLights(true)
        verificationIncoming.enableVibration(false)
        // Passing null for both sound and attributes makes this high-importance channel silent
        // while it still shows a visible alert.
        verificationIncoming.setSound(null,null)
        verificationIncoming.setShowBadge(false)

        val verificationCall = NotificationChannel(NOTIFICATION_CHANNEL_VERIFICATION_CALL, eLocalizationControl.Get("notification_system_channel_verification_call"), NotificationManager.IMPORTANCE_DEFAULT)
        verificationCall.enableLights(true)
        verificationCall.enableVibration(false)

        val verificationInPerson = NotificationChannel(NOTIFICATION_CHANNEL_VERIFICATION_IN_PERSON, eLocalizationControl.Get("notification_system_channel_verification_in_person"), NotificationManager.IMPORTANCE_HIGH)
        verificationInPerson.enableLights(true)
        verificationInPerson.enableVibration(true)

        val systemSDS = NotificationChannel(NOTIFICATION_CHANNEL_SDS_COMMON, eLocalizationControl.Get("notification_system_channel_sds"), NotificationManager.IMPORTANCE_HIGH)
        systemSDS.enableLights(true)
        // The URI may be null, and then the message and missed-call channels get no sound,
        // although their attributes are still set.
        val soundUri: Uri? = eUtilsEnvironment.SDS_SOUND_URI
        val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        systemSDS.setSound(soundUri, audioAttributes)
        systemSDS.enableVibration(true)
        // The pattern is a 0 ms delay followed by 400 ms of vibration.
        systemSDS.vibrationPattern = longArrayOf(0, 400)


        val callIncoming = NotificationChannel(NOTIFICATION_CHANNEL_CALL_COMMON, eLocalizationControl.Get("notification_system_channel_call_incoming"), NotificationManager.IMPORTANCE_HIGH)
        callIncoming.enableLights(false)
        callIncoming.enableVibration(false)
        callIncoming.setSound(null,null)
        callIncoming.setShowBadge(false)

        val callActive = NotificationChannel(NOTIFICATION_CHANNEL_CALL_ACTIVE, eLocalizationControl.Get("notification_system_channel_call_active"), NotificationManager.IMPORTANCE_LOW)
        callActive.enableLights(false)
        callActive.enableVibration(false)
        callActive.setSound(null,null)
        callActive.setShowBadge(false)

        val callMissed = NotificationChannel(NOTIFICATION_CHANNEL_CALL_MISSED, eLocalizationControl.Get("notification_system_channel_call_missed"), NotificationManager.IMPORTANCE_HIGH)
        callMissed.enableLights(true)
        callMissed.enableVibration(false)
        callMissed.setSound(soundUri, audioAttributes)
        callMissed.setShowBadge(true)

        val silentActive = NotificationChannel(NOTIFICATION_CHANNEL_SILENT, eLocalizationControl.Get("notification_system_channel_silent"), NotificationManager.IMPORTANCE_LOW)
        silentActive.enableLights(true)
        silentActive.enableVibration(false)
        silentActive.setSound(null,null)
        silentActive.setShowBadge(true)

        /// NOTIFICATIONS CHANNELS
        val notificationBilling = NotificationChannel(ID_NOTIFICATION_BILLING, eLocalizationControl.Get("notification_system_channel_billing"), NotificationManager.IMPORTANCE_HIGH)
        notificationBilling.enableLights(true)
        // Billing uses the device's default notification sound instead of the message sound URI,
        // with the same attributes.
        notificationBilling.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
        notificationBilling.enableVibration(true)
        notificationBilling.vibrationPattern = longArrayOf(0, 400)


        val uploadingFile = NotificationChannel(NOTIFICATION_CHANNEL_UPLOADING_FILE, eLocalizationControl.Get("notification_system_channel_uploading_file"), NotificationManager.IMPORTANCE_LOW)
        uploadingFile.enableLights(true)
        uploadingFile.enableVibration(false)
        uploadingFile.setSound(null,null)
        uploadingFile.setShowBadge(false)

        // All ten channels are registered in a single call, and creating an ID that already exists
        // updates that channel instead of adding a second one.
        eUtilsAppServices.NotificationManager().createNotificationChannels(mutableListOf(verificationIncoming, verificationCall, verificationInPerson, systemSDS, callIncoming, callActive, callMissed, silentActive, notificationBilling, uploadingFile))
    }

    // EVENT HANDLERS
    fun OnJNIEventHandle(_ev: eJNIEvent) {
        // Type codes not listed here are ignored.
        when(_ev.type) {
            1200 -> OnLobbyStateUpdate()
            1103 -> OnNotificationAdd(_ev.Cast())
            1109 -> OnCallMissed(_ev.Cast())
            1305 -> OnABRecordDelete(_ev.Cast())
            1306 -> OnABRecordUpdate(_ev.Cast())
            else -> return
        }
    }

    private fun OnLobbyStateUpdate() {
        // A call notification is removed only when the lobby reports offline; other lobby updates
        // leave it as it is.
        if (!eCore.Get().LobbyControl().IsOnline()){
            CancelCall()
        }
    }

    private fun OnNotificationAdd(eventData: eJNIEventContextNotificationAdd) {
        when(eventData.notificationType) {
            // Only notification type 0 produces a message alert; other types are dropped.
            0 -> OnReceiveSDS(eventData)
        }
    }

    private fun OnABRecordUpdate(eventData: eJNIEventABRecordUpdate) {
        // An unknown uid ends the handler, so it removes alerts only for records that exist and
        // are no longer partners.
        val record: eABRecord = eCore.Get().AddressBookControl().Records().FindByUid(eventData.uid) ?: return
        if (!record.IsPartner()) {
                DeleteNotificationByRecordUid(eventData.uid)
            }
    }

    private fun OnABRecordDelete(eventData: eJNIEventABRecordDelete) {
        DeleteNotificationByRecordUid(eventData.uid)
    }

    private fun OnCallMissed(eventData: eJNIEventContextNotificationMissedCall) {
        var callMissed: eNotificationCallMissed? = null

        // MAY BE CONTACT EXISTS IN DB AND ATTACHED TO ACTIVE RECORD
        eCore.Get().AddressBookControl().Records().FindByUidTRI(eventData.uidTRI)?.let {
            eLog.DEBUG(TAG, "[OnCallMissed] partner found/" + it.FullName())

            // A matched record is used only if it has a non-blank first or last name; otherwise
            // the name from the event is used, keyed by uidTRI.
            if(!it.FirstName().isNullOrBlank() || !it.LastName().isNullOrBlank()) {
                callMissed = eNotificationCallMissed(it.Uid(), it.FullName().toString())
            }
        }

        // The name is the first name, a space, then the last name, with null parts as empty
        // strings: firstName null and lastName "B" give " B".
        if (callMissed == null) { callMissed = eNotificationCallMissed(eventData.uidTRI, java.lang.String.format("%s %s", eventData.firstName ?: "", eventData.lastName ?: "")) }

        // The double-bang cannot fail: if no record matched, the line above has already assigned a
        // value.
        callMissed!!.Show(eUtilsAppServices.NotificationManager(), NOTIFICATION_CHANNEL_CALL_MISSED)
    }

    private fun DeleteNotificationByRecordUid(recordUid: Int) {
        val removed = itemsSDS.DeleteByUid(recordUid)

        // The shown notification is cancelled when no items remain; otherwise it is refreshed if
        // an item was removed.
        if (itemsSDS.isEmpty())
            // The cancel runs whenever the list is empty, even if this uid had no item, so an
            // alert left on screen with no items behind it is cleared too.
            eUtilsAppServices.NotificationManager().cancel(R.id.notification_systembar_sds)
        else if (removed)
            NotificationSDSUpdate()
    }


    private fun OnReceiveSDS(eventData: eJNIEventContextNotificationAdd) {
        if (!enableSdsNotifications) return
        // A message is not shown while its conversation is open and the app is in the foreground;
        // with the app in the background it is shown anyway.
        if (eCore.Get().HistoryControl().IsSessionOpened(eventData.uid) && !eApplication.isBackgroundMode) return

        // An existing item for this uid is updated in place and taken out of the list, so the
        // insert below moves it to the front. For as long as FindByUid returns the stored item,
        // this keeps one entry per uid.
        var sdsItem: eNotificationItem? = itemsSDS.FindByUid(eventData.uid)
        if (null != sdsItem) {
            sdsItem.DT(eventData.dt)
            sdsItem.UnreadCount(eventData.unreadCountSession)
            sdsItem.Protected(eventData.isProtected)
            sdsItem.IsImage(eventData.isImage)
            // For an image message the stored text is replaced by a localized image label instead
            // of the message text.
            sdsItem.Text(if (eventData.isImage) eLocalizationControl.Get("notification_system_sds_income_type_image") else eventData.text)
            itemsSDS.remove(sdsItem)
        }

        if(null == sdsItem) {
            // New items keep the isImage flag, which the notification's text shows as the image text.
            sdsItem = eNotificationItem(eventData.dt, eventData.uid, eventData.unreadCountSession, eventData.isProtected, eventData.isImage, eventData.text)
        }

        // Index 0 holds the newest sender, and NotificationSDSUpdate shows that item alone when it
        // is the only one.
        itemsSDS.add(0, sdsItem)

        NotificationSDSUpdate()
    }


    private fun NotificationSDSUpdate() {
        var notification: eNotificationSDS

        if(itemsSDS.isEmpty()) {
            eLog.DEBUG(TAG, "Cancelling sds notifications")
            eNotificationSDS.CancelNotification(eUtilsAppServices.NotificationManager())
            return
        }

        // One item produces a person notification, and two or more produce a group: for example,
        // messages from uids 5 and 9 give a two-item group with uid 9 first if its message came
        // last.
        if(itemsSDS.size == 1) {
            notification = eNotificationSDSPerson(itemsSDS[0])
        } else {
            notification = eNotificationSDSGroup(itemsSDS)
        }

        eLog.DEBUG(TAG, "Updating sds notifications")
        notification.Show(eUtilsAppServices.NotificationManager(), NOTIFICATION_CHANNEL_SDS_COMMON)
    }

    /**
     * Set only by Init on Android O and later; Done uses it to unregister the listener.
     */
    private var channelNamesUpdater: eEventListener? = null

}
