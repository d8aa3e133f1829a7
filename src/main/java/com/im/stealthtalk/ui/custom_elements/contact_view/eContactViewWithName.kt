/*
 * Vertical layout, built in code, that stacks a big contact avatar above a one-line name, with
 * both centered horizontally. Update fills both from an address-book record and adds a PRO icon
 * after the name when the record's user mode is PRO. NameText sets the name alone, and IconUpdate
 * replaces only the avatar image. Every path that writes the name also resets the compound
 * drawables, so a PRO icon from an earlier record does not linger on a reused view.
 */
package com.im.stealthtalk.ui.custom_elements.contact_view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

class eContactViewWithName @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(_context, attrs, defStyleAttr)
{
//fields----------------------------
    private val contactView : eContactViewBig
    private val contactNameView : TextView

//public methods----------------------------
    fun NameText(text: String?) {
        contactNameView.text = text
        contactNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
    }

    fun Update(_partner : eABRecord)
    {
        contactView.Update(_partner)
        contactNameView.text = _partner.FullName()

        if (_partner.UserMode().IsPRO())
        {
            // Uses 8 dp converted to pixels and truncated to an int for the gap between the name
            // and its icon.
            contactNameView.compoundDrawablePadding = eExtensionsInt.DpToPixel(8).toInt()
            contactNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, _partner.UserMode().ProModeIconResourceId(), 0)
        }
        else
        {
            // Explicit clearing is needed because an earlier Update may have set a PRO icon.
            contactNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun IconUpdate(imgRes : Int)
    {
        // Replaces the image and then calls OnlineStatusSet on the same view.
        contactView.SetImageRes(imgRes)
        contactView.OnlineStatusSet()
    }
//init----------------------------
    init{
        orientation = VERTICAL

        contactView = eContactViewBig(_context)

        val contactParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        contactParams.gravity = Gravity.CENTER_HORIZONTAL


        // The fourth argument applies the style as defStyleRes. The settings that follow override
        // anything it sets for the same attributes.
        contactNameView = TextView(_context, null, 0, R.style.AppTheme_Text_MultiLine_Common_Gray)
        contactNameView.maxLines = 1
        contactNameView.ellipsize = TextUtils.TruncateAt.END
        // setTextSize(float) uses scaled pixels, so this is 20 sp.
        contactNameView.textSize = 20.0f
        contactNameView.gravity = Gravity.CENTER
        contactNameView.typeface = eUtilsFonts.GetRobotoMediumFont()
        contactNameView.setTextColor(ContextCompat.getColor(contactNameView.context, R.color.primary_text))


        val res = _context.resources
        // The half margin goes on the left and right, the quarter margin on top, and the bottom
        // margin is zero.
        val lr = res.getDimensionPixelSize(R.dimen.margin_default_half)
        val tb = res.getDimensionPixelSize(R.dimen.margin_default_quarter)

        val contactNameParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        contactNameParams.setMargins(lr, tb, lr, 0)
        contactNameParams.gravity = Gravity.CENTER_HORIZONTAL

        // Children are added in this order so the avatar sits above the name in the vertical
        // stack.
        addView(contactView, contactParams )
        addView(contactNameView, contactNameParams )

    }
//private methods----------------------------
//nested types----------------------------
}
