package com.im.stealthtalk.ui.recyclerviews.chat

import android.util.Size
import android.view.View

import com.im.stealthtalk.ui.custom_elements.eChatMessageTextView

/**
 * Inputs for a text animation. Every reference may be null, so call IsValid before using them.
 */
class eTextAnimateData(balloonInitialRect: Size?, destText: String?, msgTextView: eChatMessageTextView?, containerView: View?, additionalHeight: Int) {
    /** Rectangle of base balloon (used as balloon's left top corner) */
    val balloonInitialRect: Size?

    /** Destination text for animation */
    val destText: String?

    /** View with text from which initial text parameters are taken */
    val msgTextView: eChatMessageTextView?

    /** Parent container view */
    val containerView: View?

    /** Height of balloon that will be added above source balloon */
    val additionalHeight: Int

    /**
     * additionalHeight is not checked, so any value, including 0 or negative, passes.
     */
    fun IsValid(): Boolean {
        return balloonInitialRect != null && destText != null && msgTextView != null && containerView != null
    }

    init {
        this.balloonInitialRect = balloonInitialRect
        this.destText = destText
        this.msgTextView = msgTextView
        this.containerView = containerView
        this.additionalHeight = additionalHeight
    }
}
