/*
 * Logs each global wake-up broadcast it receives and does nothing else with the context or intent.
 */
package com.im.stealthtalk.api.broadcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.im.stealthtalk.api.types.eLog

class eGlobalBroadcast : BroadcastReceiver()
{
    override fun onReceive(_context: Context, _intent: Intent)
    {
        eLog.INFO("eGlobalBroadcast", "Receiving global wake up broadcast")
    }

    companion object
}
