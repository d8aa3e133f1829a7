/*
 * Holds the immutable data for one call participant row. The holder looks up uidTRI in the address
 * book and decodes logo as image bytes.
 */
package com.im.stealthtalk.ui.recyclerviews.items.call

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eCallActiveParticipantItem(
    val uidTRI: Int,
    val displayName: String?,
    val logo: ByteArray?,
    val status: String,
    val userMode: eUserMode
) : eRecyclerItem {
    override fun GetViewType(): Int {
        return 0
    }
}
