/*
 * Shows a list of eAccountSettings entries and navigates to the virtual phone number step when one
 * is tapped or long-pressed, passing that entry's user mode as an Int. The view model feeds items
 * through ObserveItems into OnItemsUpdate, which hands them to the recycler view, and the observer
 * is attached before Init is called. The isClickable flag, shared by OnItemSelected and onResume,
 * keeps repeated selections from navigating twice.
 */
package com.im.stealthtalk.ui.fragments.account_create.virtual_phone_number

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.types.eAccountSettings
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.eRegistrationVirtualPhoneNumberBillingRecyclerView
import com.im.stealthtalk.ui.view_models.account_create.virtual_phone_number.eViewModelFragmentRegistrationVirtualPhoneNumberBilling

class eFragmentRegistrationVirtualPhoneNumberBilling : eFragment<Any, eViewModelFragmentRegistrationVirtualPhoneNumberBilling>(null,
    eViewModelFragmentRegistrationVirtualPhoneNumberBilling::class.java) {
    private var caption: TextView? = null
    private var list: eRegistrationVirtualPhoneNumberBillingRecyclerView? = null
    /**
     * Guards against double navigation: it is cleared on the first selection and set back to true
     * in onResume.
     */
    private var isClickable = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_virtual_phone_number_billing, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        this.caption = rootView.findViewById(R.id.fragment_registration_virtual_phone_number_billing_caption)
        this.list = rootView.findViewById(R.id.fragment_registration_virtual_phone_number_billing_list)

        // A tap and a long press both select the item, and the long press returns true to mark the
        // event as consumed.
        this.list?.actionListener = (object : eItemActionListener<eAccountSettings> {
            override fun OnItemClick(_selectedIndex: Int, _item: eAccountSettings) {
                this@eFragmentRegistrationVirtualPhoneNumberBilling.OnItemSelected(_item.userMode)
            }

            override fun OnItemLongClick(_selectedIndex: Int, _item: eAccountSettings): Boolean {
                this@eFragmentRegistrationVirtualPhoneNumberBilling.OnItemSelected(_item.userMode)
                return true
            }
        })

        val viewModel = this.GetViewModel()
        // Scoped to viewLifecycleOwner rather than to the fragment, matching the lifetime of list,
        // which belongs to this view.
        viewModel.ObserveItems(this.viewLifecycleOwner) {
            this@eFragmentRegistrationVirtualPhoneNumberBilling.OnItemsUpdate(it)
        }
        viewModel.Init()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables selection when the user comes back to this screen, for example by pressing
        // back from the destination.
        this.isClickable = true
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        // caption stays null until onViewCreated has run, so an update that arrives earlier is
        // skipped.
        if (null != this.caption) {
            this.caption!!.text = eLocalizationControl.Get("registration_virtual_phone_number_billing_title")
        }
    }

    private fun OnItemsUpdate(_items: List<eAccountSettings>) {
        if (null != this.list) {
            this.list!!.ItemsSet(_items)
        }
    }

    private fun OnItemSelected(_userMode: eUserMode) {
        // Only the first selection navigates until the fragment is resumed again
        if (this.isClickable) {
            this.isClickable = false
            // The user mode is sent as its ToValue Int under user_mode_value, the same key that
            // eFragmentRegistrationVirtualPhoneNumberArgs reads.
            findNavController().navigate(eFragmentRegistrationVirtualPhoneNumberBillingDirections.actionAccountCreateVirtualPhoneNumberBillingToVirtualPhoneNumber(_userMode.ToValue()))
        }
    }
}
