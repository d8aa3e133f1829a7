/*
 * Lists the action-menu row kinds, whose ordinals serve as RecyclerView view-type integers, and
 * maps an integer back to its kind.
 */
package com.im.stealthtalk.ui.recyclerviews.items.action_menu

enum class eActionMenuViewType {

    SIMPLE,
    CHECKABLE;

    companion object
    {

        @JvmStatic
        fun FromValue(_valueIntegral: Int): eActionMenuViewType
        {
            // Only 0 (SIMPLE) and 1 (CHECKABLE) are accepted; any other value throws
            // IllegalArgumentException.
            return when(_valueIntegral)
            {
                SIMPLE.ordinal -> SIMPLE
                CHECKABLE.ordinal -> CHECKABLE
                else -> throw java.lang.IllegalArgumentException("Can't cast value/$_valueIntegral to eAccountRequestActionType")
            }
        }

    }
}
