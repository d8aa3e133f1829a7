/*
 * Abstract row that shows a chat message's delivery progress as four labels (sending, sent,
 * delivered, seen), all inflated from one layout. Update sends the message state to a handler, and
 * the handlers build on each other: the delivered handler first runs the sent handler, and the
 * read handler first runs the delivered handler, then each changes which labels are visible.
 * Subclasses supply, through three abstract methods, the localization keys of the format strings
 * that SetTimestamp fills with a formatted time. The four labels are looked up in init, so the
 * layout must contain all four ids.
 */
package com.im.stealthtalk.ui.custom_elements.chat_time_block

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.utils.eTimestamp

abstract class eChatTimeBlock(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

//fields----------------------------
    protected val sending : TextView
    protected val sent : TextView
    protected val delivered : TextView
    protected val seen : TextView

//protected methods----------------------------
    protected abstract fun TimestampFormatSent() :  String
    protected abstract fun TimestampFormatDelivered() :  String
    protected abstract fun TimestampFormatSeen() :  String

    /**
     * Runs the delivered state first, then overrides visibility. For example, hasSentState=false
     * and hasReadState=true leaves sent and delivered hidden and only seen visible.
     */
    protected open fun OnStateRead(timestampSent : Long, timestampSeen: Long, timestampDelivered: Long,  hasSentState: Boolean, hasReadState: Boolean)
    {
        OnStateDelivered(timestampSent, timestampDelivered, hasSentState)

        // Overrides the VISIBLE that OnStateDelivered just set on this label.
        delivered.visibility = if (hasSentState) View.VISIBLE else View.GONE
        seen.visibility = if (hasReadState || hasSentState) View.VISIBLE else View.GONE

        SetTimestamp(seen, TimestampFormatSeen(), timestampSeen)
    }

    /**
     * Only the sending label is shown, with localized text, and no timestamp is written.
     */
    private fun OnStateSending()
    {
        sending.visibility = View.VISIBLE
        sending.text = eLocalizationControl.Get("achat_message_sending")

        sent.visibility = View.GONE
        delivered.visibility = View.GONE
        seen.visibility = View.GONE
    }

    /**
     * Hides every other label. If timestampSent is 0, the sent label keeps whatever text it had
     * before.
     */
    private fun OnStateSent(timestampSent : Long)
    {
        sending.visibility = View.GONE

        sent.visibility = View.VISIBLE
        delivered.visibility = View.GONE
        seen.visibility = View.GONE

        SetTimestamp(sent, TimestampFormatSent(), timestampSent)
    }

    /**
     * Reuses OnStateSent to reset the labels, then hides sent unless hasSentState is true.
     */
    protected fun OnStateDelivered(timestampSent : Long, timestampDelivered : Long, hasSentState: Boolean)
    {
        OnStateSent(timestampSent)
        sent.visibility = if (hasSentState) View.VISIBLE else View.GONE
        delivered.visibility = View.VISIBLE

        SetTimestamp(delivered, TimestampFormatDelivered(), timestampDelivered)
    }

    /**
     * Does nothing when timestamp is 0 or negative, or when target is null. Otherwise it looks up
     * the format by key and passes the chat-formatted date string as its only argument.
     */
    protected fun SetTimestamp(target : TextView?, targetFormat: String, timestamp : Long)
    {
        if (timestamp > 0 && target != null)
        {
            val formatStr = eLocalizationControl.Get(targetFormat)
            val timeStr   = String.format(formatStr, eTimestamp.DateTimeStringChat(timestamp))

            target.text = timeStr
        }
    }

//public methods----------------------------
    fun Update(_status: eChatMessageState?, timestampSent : Long, timestampSeen: Long, timestampDelivered: Long, hasSentState: Boolean, hasReadState: Boolean)
    {
        // A null or unlisted state leaves every label as it was.
        when(_status)
        {
            eChatMessageState.SDS_STATE_SENDING     -> OnStateSending()
            eChatMessageState.SDS_STATE_SENT        -> OnStateSent(timestampSent)
            eChatMessageState.SDS_STATE_DELIVERED   -> OnStateDelivered(timestampSent, timestampDelivered, hasSentState)
            eChatMessageState.SDS_STATE_READ        -> OnStateRead(timestampSent, timestampSeen, timestampDelivered, hasSentState, hasReadState)
            else                             -> {}
        }
    }

//init----------------------------
    init{
        // Inflates into this layout, so the four labels become children of the block itself.
        LayoutInflater.from(context).inflate(R.layout.chat_time_block, this)

        sending   = findViewById(R.id.chat_item_sending)
        sent      = findViewById(R.id.chat_item_sent_time)
        delivered = findViewById(R.id.chat_item_delivered_time)
        seen      = findViewById(R.id.chat_item_seen_time)
    }
//private methods----------------------------
}
