/*
 * Shows an outgoing text message and can play a one-time reveal animation. Bind reads whether the
 * item requests animation. If it does and the text is non-blank, it builds eTextAnimateData from
 * the content view's margins and a 32dp square initial balloon size, then starts an eChatAnimator;
 * otherwise it sets the text directly. The private fields carry animation state between Bind and
 * OnViewDetachedFromWindow. On detach, a pending animation is dropped, the final text is set and
 * needResetHeight is raised, so the next Bind first restores WRAP_CONTENT sizes. Clicks and
 * long-clicks on both the content view and the text view go to the same listeners.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.outgoing

import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eConfig
import com.im.stealthtalk.ui.custom_elements.eChatMessageTextView
import com.im.stealthtalk.ui.recyclerviews.animators.eChatAnimator
import com.im.stealthtalk.ui.recyclerviews.chat.eTextAnimateData
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatHolderActionListener
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolder
import com.im.stealthtalk.ui.recyclerviews.chat.items.outgoing.eChatItemMsgTextOutgoing
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

class eChatMsgHolderOutgoingText(_itemView: View, _holderActionListener: eChatHolderActionListener) : eChatMsgHolder<eChatItemMsgTextOutgoing, eChatHolderActionListener>(_itemView, _holderActionListener) {

    private val msgTextView: eChatMessageTextView? = itemView.findViewById(R.id.list_chat_item_outgoing_text)
    private val animationContainer: View? = itemView.findViewById(R.id.list_chat_item_outgoing_layout)
    private val contentView: View? = itemView.findViewById(R.id.list_chat_item_content)
    /**
     * Set from the item in each Bind; cleared when StartAnimation gets valid data or on detach.
     */
    private var needAnimation = false
    private var destText: String? = null
    private var balloonInitialRect: Size? = null
    /**
     * True from StartAnimation until detach; while true, Bind does not overwrite the text itself.
     */
    private var animationStarted = false
    /**
     * Raised on detach when an animation was requested but never started, and consumed at the
     * start of the next Bind.
     */
    private var needResetHeight = false
    private var animator: eChatAnimator? = null

    init {
        msgTextView?.maxWidth = eConfig.maxWidth

        val listener = View.OnClickListener { bindingAdapterPosition.let { pos ->
            if (pos != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(pos)
            }
        }}
        contentView?.setOnLongClickListener(itemLongClickListener)
        contentView?.setOnClickListener(listener)
        msgTextView?.setOnLongClickListener(itemLongClickListener)
        msgTextView?.setOnClickListener(listener)
    }

    override fun Bind(_item: eChatItemMsgTextOutgoing) {
        super.Bind(_item)
        eLog.DEBUG(LOG_TAG, "[Bind] text/${_item.text}")
        // Sizes are restored before anything else, so the new item is measured with WRAP_CONTENT
        // rather than fixed sizes left from the last binding.
        if (needResetHeight) {
            eLog.DEBUG(LOG_TAG, "[Bind] reset height")
            ResetHeightsToOriginal()
            needResetHeight = false
        }

        needAnimation = _item.IsAnimationRequested()
        destText = _item.text

        // Only null text counts as loading; an empty string shows the text view.
        SetProgress(_item.text == null)

        if (IsTextAnimatable()) {
            eLog.DEBUG(LOG_TAG, "[Bind] text animatable")
            // Set only when animating; otherwise the value from an earlier bind stays, but it is
            // unused.
            balloonInitialRect = Size(eExtensionsInt.DpToPixel(32).toInt(), eExtensionsInt.DpToPixel(32).toInt())
        }

        // measure(0, 0) uses UNSPECIFIED for both sides, so that timeBlock's measuredHeight is
        // ready for the target height computed in StartAnimation.
        timeBlock?.measure(0, 0)

        if (IsTextAnimatable()) {
            // With null or blank text, no animation starts and the item's request is not reported
            // as complete.
            if (_item.text != null && _item.text?.isBlank() == false) {
                eLog.DEBUG(LOG_TAG, "[Bind] start animation")
                StartAnimation()
                _item.AnimationComplete()
            }
        }

        if (!animationStarted) {
            eLog.DEBUG(LOG_TAG, "[Bind] set original text")
            msgTextView?.SetText(_item.text)
        }
    }

    /**
     * The text view is hidden while progress shows and visible otherwise.
     */
    override fun SetProgress(_progress: Boolean) {
        super.SetProgress(_progress)
        msgTextView?.visibility = if (!_progress) View.VISIBLE else View.GONE
    }

    /**
     * Puts the container height and the text view width and height back to WRAP_CONTENT, asking
     * for layout only when a value actually differs.
     */
    private fun ResetHeightsToOriginal() {
        if (animationContainer?.layoutParams?.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            animationContainer?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            animationContainer?.requestLayout()
        }

        msgTextView?.layoutParams?.let {
            if (it.height != ViewGroup.LayoutParams.WRAP_CONTENT || it.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                msgTextView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                msgTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                msgTextView.requestLayout()
            }
        }
    }

    override fun OnViewDetachedFromWindow() {
        super.OnViewDetachedFromWindow()
        eLog.DEBUG(LOG_TAG, "[OnViewDetachedFromWindow]")
        // needAnimation can only be true here if StartAnimation never got valid data, so the final
        // text is shown now and the resize is left for the next Bind.
        if (needAnimation) {
            needAnimation = false
            needResetHeight = true
            msgTextView?.SetText(destText)
        }

        needAnimation = false
        animationStarted = false
        // The running animator is cancelled and its reference cleared, so the next StartAnimation
        // builds a new one.
        animator?.let {
            it.Cancel()
            animator = null
        }
    }

    private fun StartAnimation() {
        val data = GetTextAnimatableData()
        // On invalid data nothing changes: animationStarted stays false, so Bind sets the text
        // directly.
        if (!data.IsValid()) return

        needAnimation = false
        animationStarted = true
        // Every value in this chain must be non-null, or no animator is created.
        timeBlock?.let { duration ->
            data.containerView?.let { containerView ->
                data.destText?.let { destText ->
                    data.balloonInitialRect?.let { balloonInitialRect ->
                        data.msgTextView?.let { msgTextView ->
                            val params = msgTextView.layoutParams as ViewGroup.MarginLayoutParams
                            // Target height is timeBlock's measured height plus the content's
                            // extra vertical space plus the text view's margins, e.g. 40 + 24 + 8
                            // + 8 = 80 px.
                            val heightToWrapContent = duration.measuredHeight +
                                    data.additionalHeight + params.bottomMargin + params.topMargin
                            animator = eChatAnimator(containerView, msgTextView, destText, balloonInitialRect,
                                    heightToWrapContent)
                            animator?.Start()
                        }
                    }
                }
            }
        }
    }

    /**
     * A text counts as animatable only while the item's animation request is still pending for
     * this holder.
     */
    private fun IsTextAnimatable() = needAnimation

    private fun GetTextAnimatableData(): eTextAnimateData {
        // The content view's top and bottom margins plus its top and bottom padding, e.g. 4 + 4 +
        // 8 + 8 = 24 px, become the data's additional height.
        val params = contentView?.layoutParams as ViewGroup.MarginLayoutParams
        val additionalMargin = params.bottomMargin + params.topMargin +
                contentView.paddingTop + contentView.paddingBottom

        return eTextAnimateData(
                balloonInitialRect,
                destText,
                msgTextView,
                animationContainer,
                additionalMargin
        )
    }

    companion object {
        const val LOG_TAG: String = "eChatMsgHolderOutgoingText"
    }
}
