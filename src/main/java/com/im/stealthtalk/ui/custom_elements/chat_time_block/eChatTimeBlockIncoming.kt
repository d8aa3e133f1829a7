/*
 * Variant for incoming messages: it supplies the incoming localization keys, hides the sending
 * label when built, and puts each state icon at the end side of its label. It also replaces read
 * handling so that the seen label shows either the seen time or the sent time, depending on
 * hasSentState.
 */
package com.im.stealthtalk.ui.custom_elements.chat_time_block

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.im.stealthtalk.R

class eChatTimeBlockIncoming @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : eChatTimeBlock(_context, attrs, defStyleAttr) {
//protected methods----------------------------
    override fun TimestampFormatSent() :  String
    {
        return "achat_message_incoming_sent"
    }

    override fun TimestampFormatDelivered() :  String
    {
        return "achat_message_incoming_delivered"
    }
    override fun TimestampFormatSeen() :  String
    {
        return "achat_message_incoming_seen"
    }

    /**
     * Same visibility rules as the base version, but the seen label's text depends on
     * hasSentState. For example, hasSentState=false and hasReadState=true shows the seen label
     * formatted with the incoming sent key and timestampSent.
     */
    override fun OnStateRead(timestampSent : Long, timestampSeen: Long, timestampDelivered: Long, hasSentState: Boolean, hasReadState: Boolean)
    {
        OnStateDelivered(timestampSent, timestampDelivered, hasSentState)

        delivered.visibility = if (hasSentState) View.VISIBLE else View.GONE
        seen.visibility = if (hasReadState || hasSentState) View.VISIBLE else View.GONE

        val target = seen
        val target_str = if (hasSentState) TimestampFormatSeen() else TimestampFormatSent()
        val ts = if (hasSentState) timestampSeen else timestampSent

        SetTimestamp(target, target_str, ts)
    }

//public methods----------------------------
//init----------------------------
    init{
        // Only hidden at construction; an Update with the sending state still makes it visible.
        sending.visibility = View.GONE
        // The third argument of the relative variant is the end position, so icons follow the
        // text.
        sent.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.chat_message_state_sent, 0)
        delivered.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.chat_message_state_delivered, 0)
        seen.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.chat_message_state_seen, 0)
    }
//private methods----------------------------
}
