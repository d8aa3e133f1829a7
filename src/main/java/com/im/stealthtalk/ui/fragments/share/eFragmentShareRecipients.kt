/*
 * Lets the user pick share recipients from the address book partners. The list never stores which
 * rows are checked: it asks the view model for each row by uid and reports each toggle to it. Four
 * LiveData streams (the full set, add, update and delete) are mirrored into the list, and after
 * each one the list and the empty text swap visibility. The send button stays hidden until the
 * view model reports that sending is available. Init runs last, after every observer is attached,
 * with the operation id from the arguments.
 */
package com.im.stealthtalk.ui.fragments.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recyclerviews.eMultiChoiceContactsRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.share.eViewModelShareRecipient

/**
 * Share step where the recipients are chosen among the partners. The share operation's id comes in
 * the "bundle_extra_id" argument; the send button moves the operation on to the preview.
 */
class eFragmentShareRecipients : eFragment<Any, eViewModelShareRecipient>(null, eViewModelShareRecipient::class.java)
{
    /**
     * Held only between onCreateView and onDestroyView, hence nullable and always used through
     * safe calls.
     */
    private var contactsList: eMultiChoiceContactsRecyclerView? = null
    private var noContactsView: TextView? = null
    private var sendButton: Button? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        val view = _inflater.inflate(R.layout.fragment_multi_choice_contacts, _container, false)
        contactsList = view.findViewById(R.id.fragment_multi_choice_contacts_list)
        noContactsView = view.findViewById(R.id.fragment_multi_choice_contacts_no_contacts_view)
        sendButton = view.findViewById(R.id.fragment_multi_choice_contacts_send)
        return view
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        contactsList?.SetActionListener(object : eMultiChoiceContactsRecyclerView.eActionListener
        {
            override fun IsChecked(item: eABPartnerRecyclerItem): Boolean = GetViewModel().IsChecked(item.Uid())

            override fun Toggle(item: eABPartnerRecyclerItem): Boolean = GetViewModel().RecipientsToggle(item.Uid())
        })
        sendButton?.setOnClickListener { GetViewModel().RecipientsApply() }
        // Hidden at start; only ObserveSendAvailable shows it.
        sendButton?.visibility = View.GONE

        val viewModel = GetViewModel()
        viewModel.AddressBookItemsLiveData().observe(viewLifecycleOwner) { _items ->
            contactsList?.ItemsSet(_items)
            UpdateVisibility()
        }
        viewModel.AddressBookItemAddLiveData().observe(viewLifecycleOwner) { _item ->
            contactsList?.ItemAdd(_item)
            UpdateVisibility()
        }
        // An update for a uid the list lacks is added instead: ItemFindByUid gives a negative
        // index, such as -1, which leads to ItemAdd.
        viewModel.AddressBookItemUpdateLiveData().observe(viewLifecycleOwner) { _item ->
            contactsList?.let {
                val index = it.ItemFindByUid(_item.Uid())
                if (index >= 0) it.ItemSet(index, _item) else it.ItemAdd(_item)
            }
            UpdateVisibility()
        }
        viewModel.AddressBookItemDeleteLiveData().observe(viewLifecycleOwner) { _item ->
            contactsList?.ItemRemoveByUid(_item.Uid())
            UpdateVisibility()
        }
        viewModel.ObserveSendAvailable(viewLifecycleOwner) { sendButton?.visibility = if (it) View.VISIBLE else View.GONE }
        // Recipients removed from the chips are unchecked here as well.
        viewModel.ObserveRefreshRecipients(viewLifecycleOwner) { if (it) contactsList?.UpdateAll() }
        // A null error message shows no alarm.
        viewModel.ObserveErrorTotalLimit(viewLifecycleOwner) { it?.let { message -> eCore.ShowAlarm(message) } }

        // Missing arguments and a missing key both reach Init as INVALID_ID.
        viewModel.Init(arguments?.getInt("bundle_extra_id", Int.INVALID_ID) ?: Int.INVALID_ID)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        contactsList = null
        noContactsView = null
        sendButton = null
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        noContactsView?.text = eLocalizationControl.Get("contacts_im_empty")
        sendButton?.text = eLocalizationControl.Get("next")
    }

    private fun UpdateVisibility()
    {
        // True when the list is null or empty, since null != false holds; the empty text then
        // shows in place of the list.
        val isEmpty = contactsList?.IsEmpty() != false
        contactsList?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        noContactsView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
