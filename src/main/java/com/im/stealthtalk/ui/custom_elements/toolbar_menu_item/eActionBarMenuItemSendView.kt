package com.im.stealthtalk.ui.custom_elements.toolbar_menu_item

import android.content.Context
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.utils.eUtilsFonts

/**
 * Toolbar action view that shows the localized "send" label.
 */
class eActionBarMenuItemSendView(_context: Context) : AppCompatTextView(_context) {

    init {
        val padding = resources.getDimensionPixelSize(R.dimen.padding_default_double)
        setPadding(padding, 0, padding, 0)
        gravity = Gravity.CENTER
        isClickable = true
        typeface = eUtilsFonts.GetRobotoMediumFont()
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_buttons))
        setTextColor(ContextCompat.getColor(_context, R.color.primary_icon))
        text = eLocalizationControl.Get("send")
    }
}
