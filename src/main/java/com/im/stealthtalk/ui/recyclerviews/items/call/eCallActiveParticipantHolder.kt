/*
 * Binds one participant row of an active call: the status text, the display name with an optional
 * PRO-mode icon at its end, and an avatar. A tap on the row reports its adapter position to the
 * listener. Bind fills the text first, then ConfigureIcon picks the avatar source. When the core
 * is initialized it looks up the address-book record by uidTRI. The item's own logo bytes are used
 * when the record has no logo or there is no record. Otherwise fixed default flags are passed to
 * the contact view.
 */
package com.im.stealthtalk.ui.recyclerviews.items.call

import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.address_book_control.enums.eABRecordType
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactView
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.utils.eUtils
import com.im.stealthtalk.ui.utils.eUtilsFonts

class eCallActiveParticipantHolder (_itemView: View, _actionListener: eActionListener) :
    eViewHolder<eCallActiveParticipantItem, eCallActiveParticipantHolder.eActionListener>(_itemView, _actionListener) {
    interface eActionListener {
        fun OnItemClick(position: Int)
    }

    companion object {
        private val TAG = "eCallActiveParticipantHolder"
    }

    /**
     * The views are nullable and every use goes through ?.let, so a layout without one of these
     * ids just skips that part of the row.
     */
    private val nameView: TextView?
    private val stateView: TextView?
    private val iconView: eContactView?

    init {
        nameView  = _itemView.findViewById<TextView>(R.id.list_call_active_patricipant_item_name)
        stateView = _itemView.findViewById<TextView>(R.id.list_call_active_patricipant_item_status)
        iconView  = _itemView.findViewById<eContactView>(R.id.list_call_active_patricipant_item_icon)

        // The font is set once when the holder is created, because reused holders keep it across
        // binds.
        eUtils.SetTypeface(nameView, eUtilsFonts.GetRobotoMediumFont())

        _itemView.setOnClickListener{
            // absoluteAdapterPosition is NO_POSITION while the item is being removed or a layout
            // is pending, and such a tap is ignored.
            val position = absoluteAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                GetActionListener()?.OnItemClick(position)
            }
        }
    }

    override fun Bind(_item: eCallActiveParticipantItem) {
        super.Bind(_item)

        eLog.DEBUG(TAG, "[Bind] displayName/${_item.displayName},  status/${_item.status}")

        stateView?.let{ _view ->
            _view.text = _item.status
        }

        nameView?.let{ _view ->
            _view.text = _item.displayName
            // Reused holders keep their drawables, so the end icon is cleared first; otherwise a
            // row last bound to a PRO user would keep the icon for a non-PRO user.
            _view.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, 0, 0)

            if (_item.userMode.IsPRO()){
                // The 8dp gap is converted to pixels with the screen density, so a density of 2.0
                // gives 16 px.
                _view.setCompoundDrawablePadding( TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8.0F,
                    eApplication.ApplicationContext().resources.displayMetrics).toInt())

                _view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, _item.userMode.ProModeIconResourceId(), 0
                )
            }
        }

        ConfigureIcon(_item)
    }

    private fun ConfigureIcon(item: eCallActiveParticipantItem){
        // Without an initialized core there is no address book to read, and the icon keeps
        // whatever the last bind set.
        if (eCore.IsInitialized() == false)
            return

        val record: eABRecord? = eCore.Get().AddressBookControl().Records().FindByUidTRI( item.uidTRI)
        if (record != null) {
            /**
             * The item's logo wins only when the record has none. If the record has its own logo,
             * or the item has no logo, the else branch lets the record drive the whole icon.
             */
            if (item.logo != null && record.Logo() == null){
                eLog.DEBUG(TAG, "[ConfigureIcon][_item/${item.displayName} record found - has logo and not has record logo/${item.logo.size}")
                // decodeByteArray returns null for bytes it cannot decode, and that null is passed
                // on as the bitmap.
                val bitmap = BitmapFactory.decodeByteArray(item.logo, 0, item.logo.size)
                iconView?.let{
                    it.Update(
                        bitmap,
                        true,
                        record.IsPartner(),
                        record.IsOnline(),
                        record.IsAuthorized(),
                        record.type == eABRecordType.DYNAMIC_SUPPORT,
                        record.VerificationType()
                    )
                }
            }else{
                eLog.DEBUG(TAG, "[ConfigureIcon][_item/${item.displayName} record found - apply it logo")
                iconView?.let{
                    it.Update(record)
                }
            }
        } else {
            eLog.DEBUG(TAG, "[ConfigureIcon][_item/${item.displayName} record not found] ")

            // With no record, the flags are fixed by position, matching the record-based call
            // above: not partner, online, authorized, not support, not verified. Only the bitmap
            // differs between the two branches.
            if (item.logo == null){
                iconView?.let{
                    it.Update(
                        null,
                        true,
                        false,
                        true,
                        true,
                        false,
                        eVerificationType.NOT_VERIFIED
                    )
                }
            }else{
                eLog.DEBUG(TAG, "[ConfigureIcon][_item/${item.displayName} record not found apply item logo/${item.logo.size}")
                val bitmap = BitmapFactory.decodeByteArray(item.logo, 0, item.logo.size)
                iconView?.let{
                    it.Update(
                        bitmap,
                        true,
                        false,
                        true,
                        true,
                        false,
                        eVerificationType.NOT_VERIFIED
                    )
                }
            }
        }
    }
}
