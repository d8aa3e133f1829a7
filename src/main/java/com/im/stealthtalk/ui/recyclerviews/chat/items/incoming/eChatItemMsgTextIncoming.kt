/*
 * Models a received text message row: it passes type code 2 to eChatItemMessage and adds a
 * one-shot animation flag. AnimationRequest sets the flag, IsAnimationRequested reads it and
 * AnimationComplete clears it. The flag starts false, repeated requests before completion just
 * leave it true, and nothing here synchronizes access.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.incoming

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage

class eChatItemMsgTextIncoming(
    itemUid: Int,
    _state: eChatMessageState,
    uidTRI: Int,
    index: Int,
    text: String?,
    isNew: Boolean,
    _selfDestructPeriod: eSelfDestructPeriod,
    dtCreated: Long,
    dtLast: Long,
    dtRead: Long,
    isProtected: Boolean,
    _partnerVerification: eVerificationType
) : eChatItemMessage(
    2,
    itemUid, _state, uidTRI, index, text, isNew, _selfDestructPeriod, dtCreated, dtLast, dtRead, isProtected, _partnerVerification
) {
    // To animation request
    private var isAnimationRequired = false

    fun AnimationRequest() {
        isAnimationRequired = true
    }

    fun AnimationComplete() {
        isAnimationRequired = false
    }

    /**
     * Reading does not clear the flag; it stays true until AnimationComplete runs.
     */
    fun IsAnimationRequested(): Boolean {
        return isAnimationRequired
    }
}
