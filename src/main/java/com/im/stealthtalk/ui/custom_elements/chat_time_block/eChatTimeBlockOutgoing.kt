/*
 * Variant for outgoing messages: it supplies the outgoing localization keys and puts a state icon
 * at the start side of every label, including sending. It keeps the base read handling.
 */
package com.im.stealthtalk.ui.custom_elements.chat_time_block

import android.content.Context
import android.util.AttributeSet

import com.im.stealthtalk.R

class eChatTimeBlockOutgoing @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : eChatTimeBlock(_context, attrs, defStyleAttr) {

//protected methods----------------------------
    override fun TimestampFormatSent() :  String
    {
        return "achat_message_sent"
    }

    override fun TimestampFormatDelivered() :  String
    {
        return "achat_message_delivered"
    }
    override fun TimestampFormatSeen() :  String
    {
        return "achat_message_seen"
    }

//public methods----------------------------
//init----------------------------
    init{
        // The first argument of the relative variant is the start position, so the icons come
        // before the text.
        sending.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chat_message_state_sending, 0, 0, 0);
        sent.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chat_message_state_sent, 0, 0, 0);
        delivered.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chat_message_state_delivered, 0, 0, 0);
        seen.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chat_message_state_seen, 0, 0, 0)
    }
//private methods----------------------------
}
