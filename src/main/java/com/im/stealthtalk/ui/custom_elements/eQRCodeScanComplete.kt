/*
 * Shows the confirmation panel for a recognized QR code. The panel is inflated with a localized
 * prompt, and SetParams fills in the contact's name and phone.
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.utils.eUtils

class eQRCodeScanComplete @JvmOverloads constructor(_context: Context, _attributeSet: AttributeSet? = null, _defStyle: Int = 0) : LinearLayout(_context, _attributeSet, _defStyle) {
    private val nameTextView: TextView
    private val phoneTextView: TextView
    init {
        val _view: View = LayoutInflater.from(_context).inflate(R.layout.qr_code_recognized, this)

        eUtils.SetText(this, R.id.add_contact_to_finish_scan_frame,
            eLocalizationControl.Get("contact_add_to_finish_scan_frame")
        )

        nameTextView = _view.findViewById(R.id.qr_code_recognized_name)
        phoneTextView = _view.findViewById(R.id.tv_add_contact_phone)
    }

    /**
     * Null values are passed straight to the TextViews.
     */
    fun SetParams(name: String?, phone: String?){
        nameTextView.text = name
        phoneTextView.text = phone
    }
}
