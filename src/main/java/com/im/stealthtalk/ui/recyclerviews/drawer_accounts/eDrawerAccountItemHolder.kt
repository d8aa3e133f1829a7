/*
 * Binds an account item to its drawer row and reports taps by adapter position. Bind shows the
 * avatar together with the default flag and hides the name when it is blank. It shows a
 * virtual-number label only when the phone number's digits begin with the country plus carrier
 * prefix of a region that belongs to an account setting allowing virtual registration.
 */
package com.im.stealthtalk.ui.recyclerviews.drawer_accounts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewAccount
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener

class eDrawerAccountItemHolder(_itemView: View, _actionListener: eHolderClickActionListener)
    : eViewHolder<eDrawerAccountItem, eHolderClickActionListener>(_itemView, _actionListener) {

    init {
        itemView.setOnClickListener {
            val position: Int = bindingAdapterPosition
            // A tap on a row that is no longer bound to an adapter position is ignored, so the
            // listener never gets NO_POSITION as an index.
            if (position != RecyclerView.NO_POSITION) {
                GetActionListener().OnHolderClick(position)
            }
        }
    }

    /**
     * These views are nullable, so a layout that lacks one of the ids just leaves that part unset.
     */
    private val avatarView : eContactViewAccount? = itemView.findViewById(R.id.drawer_account_item_icon)
    private val nameView : TextView? = itemView.findViewById(R.id.drawer_account_item_name)
    private val phoneNumberView : TextView? = itemView.findViewById(R.id.drawer_account_item_phone_number)
    private val phoneNumberVirtualView : TextView? = itemView.findViewById(R.id.drawer_account_item_phone_number_virtual)

    override fun Bind(_item: eDrawerAccountItem) {
        super.Bind(_item)

        avatarView?.AvatarUpdate(_item.avatar, _item.isDefault)

        if (_item.name.isNullOrBlank())
            nameView?.visibility = View.GONE
        else
            nameView?.visibility = View.VISIBLE

        nameView?.text = _item.name
        phoneNumberView?.text = _item.phoneNumber

        // The label is hidden up front so that a recycled holder does not keep it for an item
        // whose number is null.
        phoneNumberVirtualView?.visibility = View.GONE
        _item.phoneNumber?.let {
            val trimmedNumber = it.trim()
            var isVirtual = false
            // Only digits and dots are kept before prefix matching, for example "+7 (900) 123"
            // becomes "7900123".
            val number = trimmedNumber.replace("[^\\d.]".toRegex(), "")
            // The double-bang calls below require each setting that allows virtual registration to
            // have phone number settings with a region list.
            val settingsForVirtualPhoneNumbers = eCore.Get().AccountsCtrl().Settings().filter { it.IsVirtualPhoneRegistrationPossible() }

            val uniqueRegions = settingsForVirtualPhoneNumbers
                .flatMap { it.phoneNumberSettings!!.regions!!}
                .distinctBy { Pair(it.country, it.carrier) }

            // A number is virtual if it starts with the country and carrier prefix of any region
            uniqueRegions.forEach { region ->
                val template = region.country + region.carrier
                // A blank template would match every number, so such regions are skipped; for
                // example, country "7" with carrier "900" matches "7900123".
                if (template.isNotBlank() && number.startsWith(template)) {
                    isVirtual = true
                }
            }

            phoneNumberVirtualView?.visibility = if (isVirtual) View.VISIBLE else View.GONE
            phoneNumberVirtualView?.text = eLocalizationControl.Get("aregistration_phone_number_virtual_phone_number")
        }
    }

    companion object {}
}
