/*
 * Carries one device-registration alert as an event tagged
 * EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_ALERTS and turns its public fields into display
 * strings. The constructor fills every field once, but the fields stay public and can be
 * reassigned by any holder.
 */
package com.im.stealthtalk.events.account;

import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.utils.eTimestamp;

public class eEventAccountRegisteringDevicesGetAckAlerts extends eEvent {
    public String ip;
    public String country;
    public String province;
    public int state;
    /**
     * Raw timestamp that Time() hands to the shared eTimestamp formatter.
     */
    public long registeringDT;
    public String deviceID;
    public String deviceModel;

    public eEventAccountRegisteringDevicesGetAckAlerts(String ip, String country, String province, int state, long registeringDT, String deviceID,String deviceModel) {
        super(EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_ALERTS);

        this.ip = ip;
        this.country = country;
        this.province = province;
        this.state = state;
        this.registeringDT = registeringDT;
        this.deviceID = deviceID;
        this.deviceModel = deviceModel;

    }

    public String Time(){
        return eTimestamp.INSTANCE.TimestampFormattedFull(registeringDT);
    }

    public String Device(){
        return  deviceModel;
    }

    public String Ip(){
        return ip;
    }

    /**
     * Joins country and province with ", " and skips any part that is null or empty. For example,
     * "A" and "B" give "A, B", province "B" alone gives "B", and neither gives "Unknown".
     */
    public String Location() {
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
        if(location == null || location.isEmpty()) {
            return "Unknown";
        }
        return location;
    }

    public String DeviceID(){
        return deviceID;
    }


}
