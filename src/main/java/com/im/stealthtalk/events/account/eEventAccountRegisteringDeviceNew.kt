/*
 * Event carrying details of a new device registering on the account, with helpers that format its
 * time and location for display.
 */
package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.utils.eTimestamp

class eEventAccountRegisteringDeviceNew
(
    val ip: String,
    val country: String?,
    val province: String?,
    val state: Int,
    val registeringDT: Long,
    val deviceID: String,
    val deviceModel: String
) : eEvent(1514)
{
    fun Time(): String
    {
        return eTimestamp.TimestampFormattedFull(registeringDT);
    }

    fun Location(): String
    {
        // Joins the non-empty parts: country "A" with province "B" gives "A, B", a null or empty
        // country with "B" gives "B", and with neither part the result is empty.
        var location = "";
        val isCountry = (country != null && country.length > 0);

        location = if (isCountry) country!! else "";

        if (isCountry) {
            if (province != null && province.length > 0) {
                location = "$location, $province";
            }
        }
        else {
            if (province != null && province.length > 0) {
                location = province;
            }
        }

        return location;
    }
}
