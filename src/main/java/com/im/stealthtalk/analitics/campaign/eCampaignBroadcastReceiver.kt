package com.im.stealthtalk.analitics.campaign

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.types.eLog

class eCampaignBroadcastReceiver : BroadcastReceiver() {

    private val params: List<String> = mutableListOf("utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign")
    private val TAG = "eCampaignBroadcastReceiver"

    /**
     * Broadcast callback, on app open with referrer
     * @param _context [Context]
     * @param _intent [Intent]
     * @return void
     */
    override fun onReceive(_context: Context, _intent: Intent) {
        eLog.DEBUG(TAG, "action/" + _intent.action + ", referrer/" + _intent.getStringExtra("referrer"))

        // Without a referrer nothing is tracked, but the broadcast is still forwarded.
        val referral: String? = _intent.getStringExtra("referrer")
        if (referral != null){

            val bundle = Bundle()
            params.forEach {
                val data: String? = FindParam(referral, it)
                if (data != null){
                    bundle.putString(it, data)
                }
            }
            // The full referrer string is kept alongside whatever utm_ params were found.
            bundle.putString("raw", referral)
            eTracker.TrackCampaign(bundle)
        }

        // forward the broadcast to the default campaign receiver
        CampaignTrackingReceiver().onReceive(_context, _intent)
    }

    /**
     * Extracts the value of a named param from a raw referrer string
     * @param _intent [String]
     * @param _splitter [String]
     * @return [String]?: param found or null if not found
     */
    private fun FindParam(_intent: String, _splitter: String): String?{
        // Example: in "utm_source=google&utm_medium=cpc", utm_source is found at 0 and '&' at 17,
        // giving substring(11, 17) = "google".
        val pos: Int = _intent.indexOf(_splitter)
        if (pos >= 0){
            // The search for '&' starts at the match, so the value ends at the next parameter or
            // at the end of the string.
            val nextParam: Int = _intent.indexOf('&', pos)
            if (nextParam < 0){
                // The +1 skips exactly one separator character after the name, assumed to be '='.
                return _intent.substring(pos + _splitter.length + 1)
            }

            return _intent.substring(pos + _splitter.length + 1, nextParam)
        }

        return null
    }
}
