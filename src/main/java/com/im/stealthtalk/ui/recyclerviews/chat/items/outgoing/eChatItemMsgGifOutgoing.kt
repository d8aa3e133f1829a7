package com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMsgGif

/**
 * Outgoing GIF message; the base takes the view type first, then the arguments in this order.
 */
class eChatItemMsgGifOutgoing(
    uidTRI: Int,
    state: eChatMessageState,
    itemUid: Int,
    sdsId: Int,
    text: String?,
    isProtected: Boolean,
    selfDestructPeriod: eSelfDestructPeriod,
    dtSent: Long,
    dtDelivered: Long,
    dtRead: Long,
    partnerWasAuthorized: Boolean,
    partnerVerification: eVerificationType,
    mediaProtocolVersion: eHistoryItemMigrationProtocolVersion
) : eChatItemMsgGif(
    14,
    uidTRI, state, itemUid, sdsId, text, isProtected, selfDestructPeriod, dtSent, dtDelivered, dtRead, partnerWasAuthorized,
    partnerVerification, mediaProtocolVersion
)
