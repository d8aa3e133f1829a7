/*
 * Holds the limits of one user mode (call participants, send and monthly sizes, group chat and
 * channel members) plus optional lists of phone number settings and prices, all as plain mutable
 * fields.
 */
package com.im.stealthtalk.jni.events.account

import java.util.ArrayList

/**
 * Numeric limits default to 0. Both lists stay null until assigned.
 */
class eJNIAccountUserModeSettings {
    var userMode = 0
    var callParticipantsCountMax = 0
    var sizeToSendMax: Long = 0
    var groupChatMembersCountMax = 0
    var groupChannelMembersCountMax = 0
    var sizeTotalPerMonthMax: Long = 0
    var phoneNumberSettings: ArrayList<eJNIAccountUserModeSettingsPhoneNumberSettings>? = null
    var prices: ArrayList<eJNIAccountUserModeSettingsPrice>? = null
}
