/*
 * Wraps an eDeviceRecyclerItem in an event whose state starts as UNBLOCKED. Listeners get the item
 * back through GetDevice() and a two-line summary through MakeInfo().
 */
package com.im.stealthtalk.events.account;

import com.im.stealthtalk.api.controls.account_control.enums.eAccountRegisteringDeviceState;
import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eDeviceRecyclerItem;

public class eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip extends eEvent {

    private final eDeviceRecyclerItem device;
    /**
     * Starts as UNBLOCKED and is never reassigned within this class.
     */
    private eAccountRegisteringDeviceState state = eAccountRegisteringDeviceState.ACCOUNT_REGISTERING_DEVICE_STATE_UNBLOCKED;

    public eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip(eDeviceRecyclerItem device) {
        super(EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICE_SKIP);
        this.device = device;
    }

    public String MakeInfo() {
        String location = device.Location();
        String ip = device.Ip();
        String deviceId =device.DeviceID();
        String ret = "";

        if ((location != null) && (location.isEmpty() == false)) {
            ret = deviceId + "\n" + ip + " (" + location + ")";
        } else {
            ret = deviceId + "\n" + ip;
        }

        return ret;

    }

    public eDeviceRecyclerItem GetDevice() {
        return device;
    }

    public eAccountRegisteringDeviceState GetState() {
        return state;
    }
}
