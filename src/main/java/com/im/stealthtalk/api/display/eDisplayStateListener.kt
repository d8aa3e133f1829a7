/*
 * Listens for the screen turning off. On each such broadcast it sends a screen-off event to the
 * core and switches the application to background mode. Init registers the receiver with the
 * application context and Done unregisters it.
 */
package com.im.stealthtalk.api.display

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.context.eJNIEventScreenOff

class eDisplayStateListener : BroadcastReceiver() {

    fun Init() {
        val filter = IntentFilter()
        // Android delivers ACTION_SCREEN_OFF only to receivers registered at runtime, which is why
        // Init registers this one in code.
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        eApplication.Instance().registerReceiver(this, filter)
    }

    fun Done() {
        try {
            eApplication.Instance().unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            eLog.ERROR(javaClass.simpleName, e.localizedMessage, e)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if(intent.action.equals(Intent.ACTION_SCREEN_OFF)) {
            eCore.EventSend(eJNIEventScreenOff());

            eApplication.Instance().OnApplicationBackgroundMode(true);
        }
    }
}
