/*
 * Carries one device entry from a blocked-devices reply as an event tagged
 * EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICES. It formats the entry for display: a
 * state-change time, a three-line info block, a name, and a typed state decoded from the stored
 * int. The fields are public and set once by the constructor.
 */
package com.im.stealthtalk.events.account;

import com.im.stealthtalk.api.controls.account_control.enums.eAccountRegisteringDeviceState;
import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.utils.eTimestamp;

public class eEventAccountRegisteringDevicesGetAckBlockedDevices extends eEvent {

    public long registeringDT;
    public String ip;
    public String country;
    public String province;
    public int state;
    public long stateChangeDT;
    public String deviceID;
    public String deviceModel;

    public eEventAccountRegisteringDevicesGetAckBlockedDevices(String ip, String country, String province, int state, long stateChangeDT, String deviceID, String deviceModel) {
        super(EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICES);

        this.ip = ip;
        this.country = country;
        this.province = province;
        this.state = state;
        this.stateChangeDT = stateChangeDT;
        this.deviceID = deviceID;
        this.deviceModel = deviceModel;
    }

    /**
     * Formats stateChangeDT through the shared eTimestamp formatter.
     */
    public String StateChangeDT() {
        return eTimestamp.INSTANCE.TimestampFormattedFull(stateChangeDT);
    }

    public String Info() {
        String location = "";

        if ((country != null) && (country.isEmpty() == false)) {
            location = country;
        }

        if (!location.isEmpty()) {
            if ((province != null) && (province.isEmpty() == false)) {
                location += (", " + province);
            }
        } else if ((province != null) && (province.isEmpty() == false)) {
            location = province;
        }

        return deviceID + "\n" + ip + "\n" + location;
    }

    public String Name()
    {
        return deviceModel;
    }

    /**
     * Decodes the int by enum ordinal, so state must be between 0 and values().length - 1. Any
     * other value throws ArrayIndexOutOfBoundsException. values() builds a new array on each call.
     */
    public eAccountRegisteringDeviceState State()
    {
        return eAccountRegisteringDeviceState.values()[state];
    }
}
