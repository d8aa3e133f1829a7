package com.im.stealthtalk.api.controls.invite_control

import com.im.stealthtalk.api.controls.address_book_control.eABRecord

/**
 * An invitation sent to the core and waiting for its ack.
 */
class eInvitationInfo(
    val id: Int,
    val target: eABRecord
)
