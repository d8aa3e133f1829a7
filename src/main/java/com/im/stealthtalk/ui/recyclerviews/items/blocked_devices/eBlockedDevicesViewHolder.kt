/*
 * Displays one registering device as a row of name, state, info and date, with no action listener
 * and so no click handling. Bind copies the item's strings straight into their views, while the
 * state goes through a private mapper that turns the enum into a localized, optionally colored
 * span. The name view alone gets a medium Roboto typeface when the holder is created.
 */
package com.im.stealthtalk.ui.recyclerviews.items.blocked_devices

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.account_control.enums.eAccountRegisteringDeviceState
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.utils.eUtils
import com.im.stealthtalk.ui.utils.eUtilsFonts

class eBlockedDevicesViewHolder(_itemView: View) :
    eViewHolder<eBlockedDeviceRecyclerItem, Any?>(_itemView) {
    // Variables
    private val nameView: TextView
    private val stateView: TextView
    private val infoView: TextView
    private val dateView: TextView

    override fun Bind(_item: eBlockedDeviceRecyclerItem) {
        super.Bind(_item)

        // Properties
        nameView.setText(_item.GetName())
        // The state text is null for unlisted states, which leaves this view with no text.
        stateView.setText(State(_item.GetState()))
        infoView.setText(_item.GetInfo())
        dateView.setText(_item.GetDate())
    }

    // State
    private fun State(state: eAccountRegisteringDeviceState?): SpannableString? {
        // Span
        var span: SpannableString? = null
        // State type
        when (state) {
            // The span runs from 0 to the string length with exclusive bounds, so the whole label
            // is tinted, here lime for an unblocked device.
            eAccountRegisteringDeviceState.ACCOUNT_REGISTERING_DEVICE_STATE_UNBLOCKED -> {
                // Show
                span =
                    SpannableString(eLocalizationControl.Get("settings_blocked_devices_devices_state_unblocked"))
                // Add color
                span.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            eApplication.Instance(),
                            R.color.lime
                        )
                    ), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Blocked devices get the same full-length tint in red.
            eAccountRegisteringDeviceState.ACCOUNT_REGISTERING_DEVICE_STATE_BLOCKED -> {
                // Show
                span =
                    SpannableString(eLocalizationControl.Get("settings_blocked_devices_devices_state_blocked"))
                // Add color
                span.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            eApplication.Instance(),
                            R.color.red
                        )
                    ), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // A new device keeps the view's default text color, since no span is set.
            eAccountRegisteringDeviceState.ACCOUNT_REGISTERING_DEVICE_STATE_NEW -> {
                // Show
                span =
                    SpannableString(eLocalizationControl.Get("settings_blocked_devices_devices_state_new"))
            }
            else -> {
                // Any other state, or a null one, yields no label at all.
                span = null
            }
        }
        // Return
        return span
    }

    /**
     * All four views are looked up once here and reused across rebinds; only the name view
     * receives the custom font.
     */
    init {
        // Get views
        nameView = _itemView.findViewById(R.id.list_blocked_devices_item_name)
        stateView = _itemView.findViewById(R.id.list_blocked_devices_item_state)
        infoView = _itemView.findViewById(R.id.list_blocked_devices_item_info)
        dateView = _itemView.findViewById(R.id.list_blocked_devices_item_date)

        // Set font
        eUtils.SetTypeface(nameView, eUtilsFonts.GetRobotoMediumFont())
    }
}
