/*
 * Wraps an eDeviceRecyclerItem in an event whose state is fixed to BLOCKED. Listeners get the item
 * back through GetDevice() and a two-line summary through MakeInfo().
 */
package com.im.stealthtalk.events.account;

import com.im.stealthtalk.api.controls.account_control.enums.eAccountRegisteringDeviceState;
import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eDeviceRecyclerItem;

public class eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock extends eEvent {

    private final eDeviceRecyclerItem device;
    /**
     * Final and fixed to BLOCKED, so GetState() gives the same value for every instance.
     */
    private final eAccountRegisteringDeviceState state = eAccountRegisteringDeviceState.ACCOUNT_REGISTERING_DEVICE_STATE_BLOCKED;

    public eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock(eDeviceRecyclerItem device) {
        super(EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICE_BLOCK);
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
