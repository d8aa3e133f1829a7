package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.eRecentRecyclerView
import com.im.stealthtalk.ui.view_models.recent.eViewModelRecent

/**
 * Recent conversations tab. The list mirrors the view model's filtered sessions through its index
 * events; the toolbar search changes the filter.
 */
class eFragmentRecent : eFragment<eFragmentRecent.eActionListener, eViewModelRecent>(
    eFragmentRecent.eActionListener::class.java,
    eViewModelRecent::class.java
)
{
    /**
     * Hosts supply what a tap or long press on a session does.
     */
    interface eActionListener
    {
        fun GetRecentItemActionListener(): eItemActionListener<eRecentItem>?
    }

    private var recentList: eRecentRecyclerView? = null
    private var emptyView: View? = null
    private var emptyTextView: TextView? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        setHasOptionsMenu(true)

        val view = _inflater.inflate(R.layout.fragment_recent, _container, false)
        recentList = view.findViewById(R.id.fragment_recent_list)
        emptyView = view.findViewById(R.id.list_empty_view_layout)
        emptyTextView = view.findViewById(R.id.list_empty_view_text)
        return view
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        recentList?.actionListener = GetActionListener().GetRecentItemActionListener()

        val viewModel = GetViewModel()
        viewModel.Init()
        recentList?.ItemsSet(viewModel.Items())
        UpdateVisibility()

        viewModel.IndexToAdd().observe(viewLifecycleOwner) { OnIndexToAdd(it) }
        viewModel.IndexToDelete().observe(viewLifecycleOwner) { OnIndexToDelete(it) }
        viewModel.IndexToMoveTop().observe(viewLifecycleOwner) { OnIndexToMoveTop(it) }
        viewModel.IndexToUpdate().observe(viewLifecycleOwner) { OnIndexToUpdate(it) }
        viewModel.IndexesUpdate().observe(viewLifecycleOwner) { ItemsReset() }
        // Offline work changes what every row shows, so all rows are bound again.
        viewModel.ObserveOfflineWork(viewLifecycleOwner) { recentList?.UpdateAll() }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        recentList = null
        emptyView = null
        emptyTextView = null
    }

    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(_menu, _inflater)
        _inflater.inflate(R.menu.recent, _menu)

        val searchItem = _menu.findItem(R.id.menu_recent_search) ?: return
        SearchMenuItemInit(searchItem) { GetViewModel().OnFilterChange(it) }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        emptyTextView?.text = eLocalizationControl.Get("empty")
    }

    /**
     * Each index event changes the list by one row. A list that does not hold one row less (or
     * more) than the view model, as after the view was created again, is set from scratch.
     */
    private fun OnIndexToAdd(_index: Int)
    {
        val items = GetViewModel().Items()
        if (ItemCount() + 1 == items.size) recentList?.ItemAdd(_index, items[_index]) else ItemsReset()
        UpdateVisibility()
    }

    private fun OnIndexToDelete(_index: Int)
    {
        if (ItemCount() - 1 == GetViewModel().Items().size) recentList?.ItemRemove(_index) else ItemsReset()
        UpdateVisibility()
    }

    private fun OnIndexToMoveTop(_index: Int)
    {
        val items = GetViewModel().Items()
        if (ItemCount() != items.size) return ItemsReset()
        recentList?.ItemMove(_index, 0)
        for (i in 0.._index) recentList?.ItemSet(i, items[i])
    }

    private fun OnIndexToUpdate(_index: Int)
    {
        val items = GetViewModel().Items()
        if (ItemCount() != items.size) return ItemsReset()
        recentList?.ItemSet(_index, items[_index])
    }

    private fun ItemsReset()
    {
        recentList?.ItemsSet(GetViewModel().Items())
        UpdateVisibility()
    }

    private fun ItemCount(): Int
    {
        return recentList?.getAdapter()?.itemCount ?: 0
    }

    private fun UpdateVisibility()
    {
        val isEmpty = recentList?.IsEmpty() != false
        recentList?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
