/*
 * Carries an account's user mode, file-size and member-count limits and prices, so it can be shown
 * as a recycler list item.
 */
package com.im.stealthtalk.api.controls.accounts.types

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

data class eAccountSettings(
    val userMode: eUserMode,
    val fileSizeToSendMax: Long,
    val fileSizeTotalPerMonthMax: Long,
    val callParticipantsCountMax: Int,
    val groupChatMembersCountMax: Int,
    val groupChannelMembersCountMax: Int,
    val phoneNumberSettings: eAccountUserModeSettingsPhoneNumberSettings?,
    val prices: ArrayList<ePrice>
    ) : eRecyclerItem {
    fun IsVirtualPhoneRegistrationPossible() : Boolean
    {
        // Null settings, null regions or an empty region list all give false; one or more regions
        // gives true.
        return phoneNumberSettings?.regions?.isNotEmpty() ?: false
    }
}
