package com.im.stealthtalk.ui.fragments.ab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.SearchMenuItemInit
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.view_models.adress_book.eViewModelAddressBook

/**
 * Base of the address book tabs: a list chosen by the subclass, an empty view, and a search in the
 * toolbar that filters the view model's records.
 */
abstract class eFragmentAddressBook<eActionListenerType : eFragmentAddressBook.eActionListener, eViewModelType : eViewModelAddressBook<*>>(
    _actionClazz: Class<eActionListenerType>,
    _viewModelClazz: Class<eViewModelType>
) : eFragment<eActionListenerType, eViewModelType>(_actionClazz, _viewModelClazz)
{
    /**
     * Hosts supply what a tap on a record does.
     */
    interface eActionListener
    {
        fun GetABItemActionListener(): eABRecyclerView.eActionListener
    }

    private var addressBookList: eABRecyclerView? = null
    private var emptyView: View? = null
    private var emptyTextView: TextView? = null

    /**
     * Icon shown above the empty text, pointing to the tab where records are added; 0 for none.
     */
    protected abstract fun MainTabIconResourceId(): Int

    protected abstract fun EmptyViewDefaultLczToken(): String

    /**
     * Called once per view; the list is placed in the fragment's list container.
     */
    protected abstract fun AddressBookList(): eABRecyclerView

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        setHasOptionsMenu(true)

        val view = _inflater.inflate(R.layout.fragment_address_book, _container, false)
        emptyView = view.findViewById(R.id.list_empty_view_layout)
        emptyTextView = view.findViewById(R.id.list_empty_view_text)
        emptyTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, MainTabIconResourceId(), 0, 0)

        val list = AddressBookList()
        addressBookList = list
        view.findViewById<FrameLayout>(R.id.fragment_address_book_list_container)
            ?.addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        addressBookList?.SetActionListener(GetActionListener().GetABItemActionListener())

        val viewModel = GetViewModel()
        viewModel.AddressBookItemsLiveData().observe(viewLifecycleOwner) { _items ->
            addressBookList?.ItemsSet(_items)
            UpdateAddressBookVisibility()
        }
        viewModel.AddressBookItemAddLiveData().observe(viewLifecycleOwner) { _item ->
            addressBookList?.ItemAdd(_item)
            UpdateAddressBookVisibility()
        }
        viewModel.AddressBookItemUpdateLiveData().observe(viewLifecycleOwner) { _item ->
            addressBookList?.let {
                val index = it.ABRecordFind(_item.Uid())
                if (index >= 0) it.ItemSet(index, _item) else it.ItemAdd(_item)
            }
            UpdateAddressBookVisibility()
        }
        viewModel.AddressBookItemDeleteLiveData().observe(viewLifecycleOwner) { _item ->
            addressBookList?.let { it.ItemRemove(it.ABRecordFind(_item.Uid())) }
            UpdateAddressBookVisibility()
        }

        viewModel.Init()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        addressBookList = null
        emptyView = null
        emptyTextView = null
    }

    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(_menu, _inflater)
        _inflater.inflate(R.menu.address_book, _menu)

        val searchItem = _menu.findItem(R.id.menu_addressbook_search) ?: return
        SearchMenuItemInit(searchItem) { GetViewModel().AddressBookUpdate(it) }
    }

    /**
     * Shows the list, or the empty view when it holds no records.
     */
    protected open fun UpdateAddressBookVisibility()
    {
        if (addressBookList?.IsEmpty() != false) ListHide() else ListShow()
    }

    protected fun ListHide()
    {
        addressBookList?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        EmptyTextUpdate()
    }

    private fun ListShow()
    {
        addressBookList?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        EmptyTextUpdate()
    }

    /**
     * A search without results gets the plain empty text instead of the tab's hint.
     */
    private fun EmptyTextUpdate()
    {
        val hasQuery = IsViewModelConstructed() && GetViewModel().HasQuery()
        emptyTextView?.text = eLocalizationControl.Get(if (hasQuery) "empty" else EmptyViewDefaultLczToken())
    }
}
