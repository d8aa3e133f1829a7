/*
 * Passes system volume-change broadcasts on to its owning eMediaControl. Init registers the
 * receiver on the application context for the volume-changed action and Done unregisters it. Done
 * should only follow a matching Init, because unregistering a receiver that is not registered
 * throws IllegalArgumentException.
 */
package com.im.stealthtalk.api.controls.media_control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.im.stealthtalk.eApplication;

public class eMediaButtonPressListener extends BroadcastReceiver {
    protected eMediaControl owner;

    public eMediaButtonPressListener(eMediaControl _owner) {
        owner = _owner;
    }

    public void Init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        eApplication.Instance().registerReceiver(this, filter);
    }

    public void Done() {
        eApplication.Instance().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared without regard to case, and every match calls the owner once.
        if ("android.media.VOLUME_CHANGED_ACTION".equalsIgnoreCase(intent.getAction())) {
            owner.VolumeButtonPressed();
        }
    }
}
