/*
 * Binds a partner row in the main address-book list and adds a secure-call button to it. The
 * parent class fills the shared row fields, and then this class sets the call icon and a click
 * handler. A tap asks the call control to start an outgoing call from the contact list. If that
 * call cannot start, the record is looked up again by uid, and one of two dialogs is shown.
 */
package com.im.stealthtalk.ui.recyclerviews.items.address_book.view_holder

import android.view.View
import android.widget.ImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.call_control.enums.eCallSource
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener

class eABPartnerMainViewHolder
    (
        _itemView: View,
        _actionListener: eHolderActionListener
) : eABPartnerViewHolder(_itemView, _actionListener) {
    private val callView: ImageView = itemView.findViewById(R.id.ab_record_call)

    // The parent binding runs first. The click listener is replaced on every bind, so a recycled
    // holder always calls the uid of the record it is bound to now.
    override fun BindRecord(_record: eABRecord) {
        super.BindRecord(_record)
        callView.setImageResource(R.drawable.actionbar_call_secure)
        callView.setOnClickListener {
            // The call could not be started: tell the user why
            if(!eCore.Get().CallControl().CallOutStart(_record.Uid(), false, eCallSource.CONTACT_LIST)) {
                // The current address-book entry is used here, not the bound `_record`, so the
                // block check sees the latest state. If the uid is no longer present, no dialog is
                // shown.
                val Record = eCore.Get().AddressBookControl().Records().FindByUid(_record.Uid())
                if (Record != null) {
                    if (Record.UserMode().IsBlocked()) {
                        val Alert = eAlertDialogPartnerBlocked()
                        // The view's context must be an `eActivity`. Any other context type makes
                        // this cast throw, and a null context fails at the `!!`.
                        val activity = callView.context as eActivity<*>?
                        Alert.show(activity!!.supportFragmentManager, null)
                    } else {
                        val Alert = eAlertDialogUserActionRestricted()
                        val activity = callView.context as eActivity<*>?
                        Alert.show(activity!!.supportFragmentManager, null)
                    }
                }
            }
        }
    }
}
