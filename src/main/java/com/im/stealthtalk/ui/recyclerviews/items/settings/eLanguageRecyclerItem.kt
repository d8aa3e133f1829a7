package com.im.stealthtalk.ui.recyclerviews.items.settings

import com.im.stealthtalk.ui.recycler_view_generic.eSimpleRecyclerItem

/**
 * Language row of the language list; its content is the language name the localization takes.
 */
class eLanguageRecyclerItem(private val name: String) : eSimpleRecyclerItem
{
    // Type 1 is the checkable row of eSimpleRecyclerView, so the current language shows checked.
    override fun GetViewType(): Int = 1

    override fun GetContent(): String = name
}
