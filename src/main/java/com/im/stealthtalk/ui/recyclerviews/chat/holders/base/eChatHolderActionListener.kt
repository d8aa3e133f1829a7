package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener

/**
 * What chat holders ask their list: selection and expansion state of a row, and where a click
 * outside a message bubble goes.
 */
interface eChatHolderActionListener : eHolderActionListener
{
    fun IsSelected(_adapter_position: Int): Boolean

    fun IsExpanded(_adapter_position: Int): Boolean

    fun IsSelectionEnabled(): Boolean

    fun OnOutSideClick(_adapter_position: Int)
}
