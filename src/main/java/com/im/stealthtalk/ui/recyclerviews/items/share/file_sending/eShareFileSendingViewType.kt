/*
 * Row kinds for the file-sending list; each kind's ordinal is used as the view-type integer.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.file_sending

enum class eShareFileSendingViewType {
    HEADER,
    FILE_INFO
}
