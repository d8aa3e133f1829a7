/*
 * Implements a settings row made of an icon, a localized title and a checkbox. The four-argument
 * constructor inflates the layout and looks up the child views. With the other constructors the
 * view fields stay null, and every later call becomes a no-op through safe calls. The title is
 * kept as a localization token, so OnLocalizationUpdated can re-read it whenever the language
 * changes.
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

class eSettingsItemBool @JvmOverloads constructor(_context: Context, _attributeSet: AttributeSet? = null, _defStyle: Int = 0) : FrameLayout(_context, _attributeSet, _defStyle) {

    companion object

    private var icon: ImageView? = null
    private var title: TextView? = null
    private var switcher: AppCompatCheckBox? = null

    private var titleToken: String? = null

    /**
     * It delegates to the primary constructor, then inflates the layout, assigns the given view id
     * and stores the token before the first localization pass.
     */
    constructor(
        _context: Context,
        _id: Int,
        _iconId: Int,
        _titleToken: String
    ) : this(
        _context, null, 0
    ) {
        val _view: View = LayoutInflater.from(_context).inflate(R.layout.settings_item_bool, this)

        setId(_id)

        titleToken = _titleToken

        icon = _view.findViewById(R.id.settings_item_bool_icon)
        title = _view.findViewById(R.id.settings_item_bool_title)
        switcher = _view.findViewById(R.id.settings_item_bool_switch)

        // Because the checkbox is not clickable, taps don't toggle it directly; its state changes
        // only through CheckUpdate.
        switcher?.isClickable = false

        setBackgroundResource(R.drawable.pressed_state_background)

        icon?.setImageResource(_iconId)

        OnLocalizationUpdated()
    }

    fun OnLocalizationUpdated(){
        title?.text = eLocalizationControl.Get(titleToken)
    }

    fun CheckUpdate(_state: Boolean){
        switcher?.isChecked = _state
    }

    /**
     * It returns false when the checkbox was never looked up.
     */
    fun IsChecked() : Boolean{
         return switcher?.isChecked ?: false
    }

    /**
     * Besides the enable flag, this recolors the title, icon and checkbox together, using primary
     * colors when enabled and the overlay color when disabled.
     */
    override fun setEnabled(_state: Boolean) {
        super.setEnabled(_state)

        switcher?.isEnabled = _state
        if(_state) {
            title?.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
            icon?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_icon))
            switcher?.buttonTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_icon))
        } else {
            title?.setTextColor(ContextCompat.getColor(context, R.color.background_overlay))
            icon?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.background_overlay))
            switcher?.buttonTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.background_overlay))
        }
    }
}
