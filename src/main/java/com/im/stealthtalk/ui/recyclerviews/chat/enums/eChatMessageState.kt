package com.im.stealthtalk.ui.recyclerviews.chat.enums

/**
 * Declared in lifecycle order from sending to destruction; reordering changes ordinal values and
 * comparisons.
 */
enum class eChatMessageState {
    SDS_STATE_SENDING, /* This is for messages before they has been sent */
    SDS_STATE_SENT, /* This is for sent but not yet recieved messages*/
    SDS_STATE_DELIVERED, /* This is for already recieved messages */
    SDS_STATE_READ, /* This is for messages for which TTL period has started */
    SDS_STATE_DESTRUCTED /* This is for destructed messages */
}
