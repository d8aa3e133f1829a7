// Stand-in for play-services-analytics CampaignTrackingReceiver (not served): the install-referrer receiver, with no analytics service behind it.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /** The referrer would go to the Google Analytics service, which this build does not have; nothing is sent. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
