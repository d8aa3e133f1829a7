/*
 * Shows an incoming text message and, when the item asks for it, animates the text into a balloon
 * that grows from a 32dp square. Bind chooses between starting an eChatAnimator and setting the
 * text directly. OnViewDetachedFromWindow cancels any running animator and writes out the final
 * text if a requested animation never started. It also flags the layout heights to be restored to
 * WRAP_CONTENT on the next bind. The flags needAnimation, animationStarted and needResetHeight
 * carry this state between binds and detaches of the same recycled holder.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.incoming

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
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolderIncoming
import com.im.stealthtalk.ui.recyclerviews.chat.items.incoming.eChatItemMsgTextIncoming
import com.im.stealthtalk.ui.utils.eUtils

class eChatMsgHolderIncomingText(
    _itemView: View,
    _holderActionListener : eChatMsgHolderIncoming.eChatIncomingHolderActionListener
)
    : eChatMsgHolderIncoming<eChatItemMsgTextIncoming>(_itemView, _holderActionListener)
{
    private var animator : eChatAnimator? = null
    private var animationStarted = false
    private var needAnimation = false
    private var destText: String? = null
    private var balloonInitialRect: Size? = null
    /**
     * Set on detach when an animation was requested but not started; the next Bind restores
     * WRAP_CONTENT sizes before the holder is reused.
     */
    private var needResetHeight = false

    private var msgTextView : eChatMessageTextView? = _itemView.findViewById(R.id.list_chat_item_incoming_text)
    private var animationContainer= _itemView.findViewById<View>(R.id.list_chat_item_incoming_layout)
    private var contentView = _itemView.findViewById<View>(R.id.list_chat_item_content)

    init {
        msgTextView?.maxWidth = eConfig.maxWidth

        val clickListener : View.OnClickListener =  View.OnClickListener { view ->
            if ( bindingAdapterPosition != RecyclerView.NO_POSITION ) {
                GetActionListener().OnHolderClick(bindingAdapterPosition)
            }
        }

        contentView?.setOnLongClickListener( itemLongClickListener )
        contentView?.setOnClickListener( clickListener )
        msgTextView?.setOnLongClickListener( itemLongClickListener )
        msgTextView?.setOnClickListener( clickListener )
    }

    override fun Bind(_item: eChatItemMsgTextIncoming) {
        super.Bind(_item)
        if ( needResetHeight ) {
            eLog.DEBUG(LOGTAG, "[Bind] reset height")
            ResetHeightsToOriginal()
            needResetHeight = false
        }
        needAnimation = _item.IsAnimationRequested()
        destText = _item.text
        // A null text means the content is not ready yet: the text view is hidden and the progress
        // indicator shown.
        SetProgress( _item.text == null )
        if ( IsTextAnimatable() ) {
            eLog.DEBUG(LOGTAG, "[Bind] text animatable");
            balloonInitialRect = Size(eUtils.dpToPx(32), eUtils.dpToPx(32))
        }

        // Measuring with 0,0 (UNSPECIFIED specs) gives the time block a measuredHeight, which
        // StartAnimation adds to the animated height.
        timeBlock?.measure(0,0)
        if ( IsTextAnimatable() && !_item.text.isNullOrBlank() ){
            eLog.DEBUG(LOGTAG, "[Bind] start animation")
            StartAnimation()
            // Called whether or not StartAnimation actually created an animator.
            _item.AnimationComplete()
        }
        // animationStarted stays true until detach, so the text is set directly only when no
        // animation started. This includes the case where StartAnimation returned early on invalid
        // data.
        if ( !animationStarted ) {
            eLog.DEBUG(LOGTAG, "[Bind] set original text")
            msgTextView?.SetText( _item.text )
        }
    }


    private fun ResetHeightsToOriginal(){
        // Only layout params that differ from WRAP_CONTENT are changed, so requestLayout is
        // skipped when nothing changed.
        if ( animationContainer?.layoutParams?.height != ViewGroup.LayoutParams.WRAP_CONTENT ){
            animationContainer?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            animationContainer?.requestLayout()
        }

        msgTextView?.let { textView ->

            if (
                textView.layoutParams?.height == ViewGroup.LayoutParams.WRAP_CONTENT &&
                textView.layoutParams?.width == ViewGroup.LayoutParams.WRAP_CONTENT
            ) {
                return
            }

            textView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.requestLayout()
        }
    }


    override fun SetProgress(progress: Boolean) {
        super.SetProgress(progress)
        eLog.DEBUG(LOGTAG, "[SetProgress] _progress/$progress");
        msgTextView?.visibility = if ( progress ) View.GONE else View.VISIBLE
    }


    override fun OnViewDetachedFromWindow() {
        super.OnViewDetachedFromWindow()
        eLog.DEBUG(LOGTAG, "[OnViewDetachedFromWindow]");
        // needAnimation is still true here only if an animation was requested but StartAnimation
        // never cleared the flag. In that case the final text is written at once and the heights
        // are reset on the next bind.
        if ( needAnimation ) {
            needAnimation = false
            needResetHeight = true

            msgTextView?.SetText(destText)
        }
        needAnimation = false
        animationStarted = false
        animator?.let {
            it.Cancel()
            animator = null
        }
    }


    private fun StartAnimation(){
        val animatableData = GetTextAnimatableData()
        // Invalid data leaves animationStarted false, so Bind falls back to setting the text
        // without animation.
        if ( !animatableData.IsValid() ){
            return
        }
        needAnimation = false
        animationStarted = true

        val textView = animatableData.msgTextView!!
        val lp = textView.layoutParams as ViewGroup.MarginLayoutParams
        val timeBlock = this.timeBlock
        val container = animatableData.containerView
        val destText = animatableData.destText
        val balloonInitialRect = animatableData.balloonInitialRect

        if ( timeBlock != null && container != null && destText != null && balloonInitialRect != null ){
            val timeBlockHeight = timeBlock.measuredHeight

            // Extra height the animator adds around the text: content margins and padding, the
            // text view's vertical margins and the time block. For example, content 24, text
            // margins 2+2 and a time block of 40 give 68.
            val effTextHeight = animatableData.additionalHeight + lp.bottomMargin + lp.topMargin + timeBlockHeight

            val _animator = eChatAnimator(
                container,
                animatableData.msgTextView,
                destText,
                balloonInitialRect,
                effTextHeight
            )

            animator = _animator
            _animator.Start()
        }
    }


    override fun IsItemPresented(): Boolean {
        return true
    }


    private fun IsTextAnimatable() : Boolean {
        return (
            needAnimation
        )
    }


    private fun GetTextAnimatableData() : eTextAnimateData{
        // Sum of the content view's vertical margins and paddings, or 0 when there is no content
        // view; the cast assumes MarginLayoutParams.
        val additionalContentViewHeight = contentView?.let {
            val lp =contentView!!.layoutParams as ViewGroup.MarginLayoutParams
            val lpHeight = lp.bottomMargin + lp.topMargin
            val paddingHeight = it.paddingTop + it.paddingBottom
            lpHeight + paddingHeight
        }?: 0

        return eTextAnimateData(
            balloonInitialRect,
            destText,
            msgTextView,
            animationContainer,
            additionalContentViewHeight
        )
    }



    companion object{
        const val LOGTAG = "eChatMsgHolderIncomingText"
    }
}
