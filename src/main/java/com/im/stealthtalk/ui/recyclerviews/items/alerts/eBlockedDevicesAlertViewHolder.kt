/*
 * Binds one alert card for a device sign-in. The card shows a header with the current account's
 * phone number, four labeled detail lines, a footer, and two buttons. The `init` block runs at
 * construction, although it appears after `Bind` in the source. It assigns every view before any
 * bind, wires the buttons to the listener by adapter position, and sets the button font. `Bind`
 * fills every text from the localization control and the item, so a recycled card keeps no stale
 * content.
 */
package com.im.stealthtalk.ui.recyclerviews.items.alerts

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.utils.eUtils
import com.im.stealthtalk.ui.utils.eUtilsFonts

class eBlockedDevicesAlertViewHolder
    (
        _itemView: View,
        _actionListener: eActionListener
) : eViewHolder<eDeviceRecyclerItem, eBlockedDevicesAlertViewHolder.eActionListener>(_itemView, _actionListener) {
    private val headerView: TextView
    private val timeView: TextView
    private val deviceView: TextView
    private val ipView: TextView
    private val locationView: TextView
    private val footerView: TextView
    private val blockButton: Button
    private val itWasMeButton: Button
    // Every text view and both button labels are set on each call.
    override fun Bind(_item: eDeviceRecyclerItem) {
        super.Bind(_item)
        val Header = eLocalizationControl.Get("settings_blocked_devices_alerts_item_header")
        // The localized header is used as a format string, and the phone number fills its
        // placeholder. When there is no current account, the argument is null, and `String.format`
        // writes it as the text "null".
        headerView.text = String.format(Header, eCore.Get().AccountsCtrl().AccountCurrent()?.phoneNumber)
        // The `%s%s` pattern joins the label and value directly with nothing between them. Any
        // separator or space must come from the localized label.
        timeView.text = String.format(
                "%s%s",
                eLocalizationControl.Get("settings_blocked_devices_alerts_item_time"), _item.Time()
        )
        deviceView.text = String.format(
                "%s%s",
                eLocalizationControl.Get("settings_blocked_devices_alerts_item_device"), _item.Device()
        )
        ipView.text = String.format(
                "%s%s",
                eLocalizationControl.Get("settings_blocked_devices_alerts_item_ip"), _item.Ip()
        )
        locationView.text = String.format(
                "%s%s",
                eLocalizationControl.Get("settings_blocked_devices_alerts_item_location"), _item.Location()
        )
        // These strings do not depend on the item, but they are still set on every bind.
        footerView.text = eLocalizationControl.Get("settings_blocked_devices_alerts_item_footer")
        blockButton.text = eLocalizationControl.Get("settings_blocked_devices_alerts_item_block")
        itWasMeButton.text = eLocalizationControl.Get("settings_blocked_devices_alerts_item_it_was_me")
    }

    // This is the callback contract this holder requires. Each button reports the position of its
    // row, and the listener must map that position back to an item.
    interface eActionListener {
        fun OnBlockClick(_pos: Int)
        fun OnItWasMeClick(_pos: Int)
    }

    init {
        headerView = _itemView.findViewById(R.id.list_alert_item_header)
        timeView = _itemView.findViewById(R.id.list_alert_item_time)
        deviceView = _itemView.findViewById(R.id.list_alert_item_device)
        ipView = _itemView.findViewById(R.id.list_alert_item_ip)
        locationView = _itemView.findViewById(R.id.list_alert_item_location)
        footerView = _itemView.findViewById(R.id.list_alert_item_footer)
        blockButton = _itemView.findViewById(R.id.list_alert_item_btn_block)
        itWasMeButton = _itemView.findViewById(R.id.list_alert_btn_it_was_me)
        // Clicks made while the holder has no adapter position, such as during removal, are
        // dropped and never reach the listener.
        blockButton.setOnClickListener {
            val Position = adapterPosition
            if (Position != RecyclerView.NO_POSITION) GetActionListener().OnBlockClick(Position)
        }
        itWasMeButton.setOnClickListener {
            val Position = adapterPosition
            if (Position != RecyclerView.NO_POSITION) GetActionListener().OnItWasMeClick(Position)
        }
        // Both buttons get the Roboto Medium typeface once, at construction. Recycling keeps it,
        // so `Bind` does not set it again.
        eUtils.SetTypeface(blockButton, eUtilsFonts.GetRobotoMediumFont())
        eUtils.SetTypeface(itWasMeButton, eUtilsFonts.GetRobotoMediumFont())
    }
}
