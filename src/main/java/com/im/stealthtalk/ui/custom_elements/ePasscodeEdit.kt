/*
 * Implements a passcode entry view that works in one of two modes chosen by Init. In PIN mode the
 * text field is transparent and each typed digit lights one of up to six circle views. In password
 * mode the field is visible and the circles are hidden. Init clears the field, detaches both text
 * watchers and then attaches the one for the chosen mode, so exactly one watcher is active after a
 * successful call. The watchers report changes and PIN completion through ePasscodeListener, while
 * Clean and setEnabled reset or toggle input according to the stored authorizationType.
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsKeyboard

class ePasscodeEdit @JvmOverloads constructor(_context: Context, _attributeSet: AttributeSet? = null, _defStyle: Int = 0) : FrameLayout(_context, _attributeSet, _defStyle) {
    /**
     * OnPasscodeChanged fires after every text change in either mode; OnPinEnterComplete fires
     * only in PIN mode, when the length reaches 4 for DIGIT_4 or 6 for DIGIT_6.
     */
    interface ePasscodeListener {
        fun OnPinEnterComplete(_code: String)

        fun OnPasscodeChanged()
    }

    /**
     * Circle ids in display order. Circle i is activated when the text has more than i characters,
     * and the fixed 0..5 loops below depend on this array holding six entries.
     */
    private val CIRCLES: IntArray = intArrayOf(
        R.id.passcode_edit_letter_1,
        R.id.passcode_edit_letter_2,
        R.id.passcode_edit_letter_3,
        R.id.passcode_edit_letter_4,
        R.id.passcode_edit_letter_5,
        R.id.passcode_edit_letter_6
    )
    private val TAG: String = "ePasscodeEdit"

    /**
     * Set by Init and read by Clean and pinTextWatcher; while it is UNDEFINED, Clean does nothing
     * and no completion can fire.
     */
    private var authorizationType: eAuthType = eAuthType.UNDEFINED
    private val circlesViews: ArrayList<View> = ArrayList<View>()
    private val editLayout: TextInputLayout
    private val edit: TextInputEditText

    private var passcodeListener: ePasscodeListener? = null

    init {
        val _view: View = LayoutInflater.from(_context).inflate(R.layout.passcode_edit, this)
        editLayout = _view.findViewById(R.id.passcode_edit_edit_layout)
        edit = _view.findViewById(R.id.passcode_edit_edit)
        edit.imeOptions = (EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE)

        // circlesViews keeps the same order as CIRCLES, so one index addresses both, and every
        // circle starts unlit.
        for (i in 0..5) {
            val _circle = findViewById<View>(CIRCLES[i])
            _circle.isActivated = false
            circlesViews.add(_circle)
        }

        // A tap anywhere on the view moves the caret to the end and opens the keyboard, which is
        // needed in PIN mode because the field itself is invisible.
        _view.setOnClickListener { View ->
            edit.setSelection(edit.text?.length ?: 0)
            eUtilsKeyboard.Show(edit)
        }
    }

    /**
     * Returns false for UNDEFINED before any keyboard or focus listeners are attached, and true
     * otherwise. It can be called again to switch modes, because the previous state is fully reset
     * first.
     */
    fun Init(_authType: eAuthType, _listener: ePasscodeListener?, _showKeyboard: Boolean = true): Boolean {
        eLog.DEBUG(TAG, "[Init] _authType/$_authType")

        authorizationType = _authType
        this.passcodeListener = _listener

        edit.removeTextChangedListener(pinTextWatcher)
        edit.removeTextChangedListener(passwordTextWatcher)
        // The text is cleared only after both watchers are removed, so this reset fires no
        // OnPasscodeChanged and no completion callback.
        edit.text?.clear()
        edit.imeOptions = (EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE)

        // A transparent background tint hides the field's underline in both modes.
        ViewCompat.setBackgroundTintList(
            edit,
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.transparent))
        )
        for (circle in circlesViews) {
            circle.isActivated = false
        }

        when (_authType) {
            eAuthType.UNDEFINED -> {
                return false
            }
            eAuthType.CUSTOM_ALPHANUMERIC_CODE -> {
                InitAsPassword(false)
            }
            eAuthType.CUSTOM_NUMERIC_CODE -> {
                InitAsPassword(true)
            }
            eAuthType.DIGIT_4 -> {
                InitAsPin(4)
            }
            eAuthType.DIGIT_6 -> {
                InitAsPin(6)
            }
        }

        if(_showKeyboard) eUtilsKeyboard.Show(edit)
        edit.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                edit.setSelection(edit.text?.length ?: 0)
                eUtilsKeyboard.Show(edit)
            } else {
                eUtilsKeyboard.Hide(edit)
            }
        }
        edit.setOnClickListener { View ->
            edit.setSelection(edit.text?.length ?: 0)
            eUtilsKeyboard.Show(edit)
        }

        return true
    }

    /**
     * In PIN mode the text is cleared after 500 ms, and that change runs pinTextWatcher, which
     * unlights every circle and calls OnPasscodeChanged. In password mode all text is selected
     * instead, so the next keystroke replaces it. In any other mode nothing happens.
     */
    fun Clean() {
        when (authorizationType) {
            eAuthType.DIGIT_4, eAuthType.DIGIT_6 -> {
                edit.postDelayed({
                    edit.setText(null)
                }, 500)
            }
            eAuthType.CUSTOM_NUMERIC_CODE, eAuthType.CUSTOM_ALPHANUMERIC_CODE -> {
                edit.setSelection(0, edit.length())
            }
            else -> {
            }
        }
    }

    fun Passcode(): String {
        return edit.text.toString()
    }

    fun KeyboardHide() {
        eUtilsKeyboard.Hide(edit)
    }

    /**
     * The LengthFilter caps input at _numberCount, so with 4 a fifth digit is rejected, and
     * circles 4 and 5 are set to GONE. The digit key listener limits input to 0 through 9.
     */
    private fun InitAsPin(_numberCount: Int) {
        eLog.DEBUG(TAG, "[Init] _numberCount/$_numberCount")

        // The edit field stays invisible; entered digits are shown through the circle views
        editLayout.isEndIconVisible = false
        editLayout.alpha = 0f
        edit.alpha = 0f
        edit.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        edit.keyListener = DigitsKeyListener.getInstance("0123456789")
        edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(_numberCount))
        edit.isLongClickable = false
        edit.isCursorVisible = false
        for (i in 0..5) {
            if (i < _numberCount) {
                circlesViews[i].visibility = View.VISIBLE
            } else {
                circlesViews[i].visibility = View.GONE
            }
        }
        edit.addTextChangedListener(pinTextWatcher)
    }

    /**
     * Clearing the filters removes any PIN length cap left from an earlier Init. The numeric
     * variant also restricts keys to digits, and all circles are hidden because the field shows
     * the text itself.
     */
    private fun InitAsPassword(_isNumeric: Boolean) {
        eLog.DEBUG(TAG, "[Init] _isNumeric/$_isNumeric")

        editLayout.isEndIconVisible = true
        editLayout.alpha = 1f
        if (_isNumeric) {
            edit.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
            edit.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else {
            edit.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }
        edit.alpha = 1f
        edit.filters = arrayOf<InputFilter>()
        edit.isLongClickable = true
        edit.isCursorVisible = true
        edit.addTextChangedListener(passwordTextWatcher)
        for (i in 0..5) {
            findViewById<View>(CIRCLES[i]).visibility = View.GONE
        }
    }

    /**
     * Trace for DIGIT_4: with text "12", circles 0 and 1 are lit. When the text becomes "1234",
     * OnPinEnterComplete receives "1234". OnPasscodeChanged is always called before the circles
     * update.
     */
    private val pinTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            passcodeListener?.OnPasscodeChanged()
            for (i in 0 until circlesViews.size) {
                circlesViews[i].isActivated = i < s.length
            }
            // && binds tighter than ||, so each length is checked only against its own auth type.
            if (authorizationType == eAuthType.DIGIT_4 && s.length == 4 || authorizationType == eAuthType.DIGIT_6 && s.length == 6) {
                passcodeListener?.OnPinEnterComplete(s.toString())
            }
        }
    }

    private val passwordTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            passcodeListener?.OnPasscodeChanged()
        }
    }

    /**
     * Besides the usual enable flag, this also enables or disables the inner field and shows or
     * hides the keyboard to match.
     */
    override fun setEnabled(_state: Boolean) {
        super.setEnabled(_state)
        edit.isEnabled = _state
        if(_state) {
            eUtilsKeyboard.Show(edit)
        } else {
            eUtilsKeyboard.Hide(edit)
        }
    }
}
