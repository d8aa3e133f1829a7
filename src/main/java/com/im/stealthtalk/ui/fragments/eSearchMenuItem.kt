package com.im.stealthtalk.ui.fragments

import android.view.MenuItem

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import com.im.stealthtalk.ui.interfaces.eSearchViewActionExpandListener

/**
 * Wires a toolbar search item: text changes go to _onQueryChange, and the host activity hears of
 * the search view's creation, expansion and collapse.
 */
fun Fragment.SearchMenuItemInit(_searchItem: MenuItem, _onQueryChange: (String?) -> Unit)
{
    val searchListener = activity as? eSearchViewActionExpandListener

    (_searchItem.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener
    {
        override fun onQueryTextSubmit(_query: String?): Boolean = false

        override fun onQueryTextChange(_text: String?): Boolean
        {
            _onQueryChange(_text)
            return true
        }
    })
    _searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener
    {
        override fun onMenuItemActionExpand(_item: MenuItem): Boolean
        {
            searchListener?.OnSearchViewActionExpand()
            return true
        }

        override fun onMenuItemActionCollapse(_item: MenuItem): Boolean
        {
            searchListener?.OnSearchViewActionCollapse()
            return true
        }
    })
    searchListener?.OnSearchViewCreated()
}
