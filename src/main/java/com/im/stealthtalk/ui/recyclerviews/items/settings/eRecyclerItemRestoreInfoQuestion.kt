/*
 * Simple recycler item of view type 2 whose displayed content is the given question string,
 * returned unchanged.
 */
package com.im.stealthtalk.ui.recyclerviews.items.settings

import com.im.stealthtalk.ui.recycler_view_generic.eSimpleRecyclerItem

class eRecyclerItemRestoreInfoQuestion(
    val question: String
    )
    :
    eSimpleRecyclerItem
{
    override fun GetViewType(): Int
    {
        return 2
    }

    override fun GetContent(): String {
        return question
    }
}
