/*
 * Handles Firebase Cloud Messaging callbacks. For each incoming message it holds a partial wake
 * lock for up to ten seconds. It then reads the data payload's string fields, converts the numeric
 * ones and passes them all to the accounts control. A new push token is forwarded to the lobby
 * control, but only once the core is initialized.
 */
package com.im.stealthtalk.api.fcm

import android.os.PowerManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsAppServices

class eFCMListenerService : FirebaseMessagingService() {

    /**
     * Created on the first message and reused by later messages handled by this service instance.
     */
    private var wakeLock:PowerManager.WakeLock?=null;

    override fun onMessageReceived(_remoteMessage: RemoteMessage) {
        super.onMessageReceived(_remoteMessage)

        if(wakeLock == null) {
            try {
                wakeLock = eUtilsAppServices.PowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.app.stealthtalk:push_ntf.lock");

                // Without reference counting, repeated acquires do not stack up, and one release
                // frees the lock.
                wakeLock!!.setReferenceCounted(false);
            }catch (exc:Throwable){
                eLog.ERROR("eFCMListenerService",exc.localizedMessage);
            }
        }

        eLog.DEBUG("eFCMListenerService","onMessageReceived");

        // The lock is acquired only when not already held. The timeout makes it release itself
        // after ten seconds, since this method never calls release.
        if(wakeLock!!.isHeld == false) {
            eLog.WARNING("eFCMListenerService","[onMessageReceived] acquire wakeLock for 10 seconds");

            wakeLock!!.acquire(10*1000L /*10 seconds*/);

        }



        val data = _remoteMessage.data;
        if(data.isEmpty() == false) {
            eLog.WARNING("eFCMListenerService","[onMessageReceived] message has data");
            val state = data.get("billing_state");
            val expirationDate = data.get("billing_expiration_dt");
            val wakeUpReason = data.get("reason");
            val uidTRISerialized = data.get("uidTRI");
            val itemIdSer = data.get("itemId");
            val dateSer = data.get("dt");
            val url = data.get("ad_company_link");


            val srcUidTRI = data.get("srcUidTRI");
            val dstUidTRI = data.get("dstUidTRI");

            eLog.WARNING("eFCMListenerService","[onMessageReceived] state/$state, expirationDate/$expirationDate, wakeUpReason/$wakeUpReason, dt/$dateSer");

            // Messages without a "reason" key are ignored. Other missing keys are passed on as
            // null.
            if (wakeUpReason == null)
                return;
            eCore.Get().AccountsCtrl().PushNotificationReceived(
                wakeUpReason.toInt(),
                state?.toInt(),
                expirationDate?.toLong(),
                uidTRISerialized?.toInt(),
                itemIdSer?.toInt(),
                dateSer?.toLong(),
                url,
                srcUidTRI?.toInt(),
                dstUidTRI?.toInt()
            );
        }

    }


    override fun onDeletedMessages() {
        super.onDeletedMessages()

        eLog.DEBUG("eFCMListenerService","onDeletedMessages");
    }

    override fun onNewToken(_token: String) {
        eLog.DEBUG("eFCMListenerService","onNewToken");


        super.onNewToken(_token);

        // A token that arrives before the core is initialized is dropped here.
        if(eCore.IsInitialized()) {
            eCore.Get().LobbyControl().FirebaseTokenUpdate(_token)
        }
    }

    companion object
}
