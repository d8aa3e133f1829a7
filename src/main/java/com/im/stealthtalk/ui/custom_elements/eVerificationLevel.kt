/*
 * Provides a base view for a verification-status panel with a caption, an explanation, an icon and
 * a verify button. The layout is inflated in init, and the child views are looked up in
 * onFinishInflate. That method then calls the Init hook and LocalizationUpdate in that order.
 * Subclasses fill in the text through the protected setters and pick the background through
 * Update(Boolean).
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R

abstract class eVerificationLevel @JvmOverloads constructor(_context: Context, _attrSet: AttributeSet? = null, _defStyle: Int = 0) :
    FrameLayout(_context, _attrSet, _defStyle) {
    private var root: View? = null
    private var caption: TextView? = null
    private var explanation: TextView? = null
    private var verifyButton: MaterialButton? = null
    private var icon: ImageView? = null

    init {
        LayoutInflater.from(_context).inflate(R.layout.verification_level, this)
    }

    /**
     * The child views are assigned before Init and LocalizationUpdate run, so subclass overrides
     * can use the setters. Until this runs, the setters do nothing.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        root = findViewById(R.id.verification_level_layout)
        verifyButton = findViewById(R.id.verification_level_verify_button)
        icon = findViewById(R.id.verification_level_icon)
        explanation = findViewById(R.id.verification_level_explanation)
        caption = findViewById(R.id.verification_level_caption)

        Init()
        LocalizationUpdate()
    }

    protected open fun Init() {
    }

    abstract fun LocalizationUpdate()

    /**
     * A verified state gets the verified drawable, and any other state gets the default background
     * color. The icon is brought to the front afterwards so it stays above sibling views.
     */
    protected fun Update(_verified: Boolean) {
        if (_verified) {
            root?.setBackgroundResource(R.drawable.verification_level_verified_background)
        } else {
            root?.setBackgroundResource(R.color.background_default)
        }
        icon?.bringToFront()
    }

    /**
     * Subclasses implement this to set the text and icon from the full name and the enabled and
     * authorized flags.
     */
    abstract fun Update(_fullName: SpannableStringBuilder, _enabled: Boolean, _authorized: Boolean)

    protected fun SetCaption(_text: CharSequence?) {
        caption?.text = _text
    }

    protected fun SetVerifyButtonText(_text: CharSequence?) {
        verifyButton?.text = _text
    }

    protected fun SetExplanation(_text: CharSequence?) {
        explanation?.text = _text
    }

    protected fun SetIcon(_icon: Int) {
        icon?.setImageResource(_icon)
    }

    fun VerifyButtonShow(_show: Boolean) {
        verifyButton?.visibility= if(_show) View.VISIBLE else View.GONE
    }

    fun SetVerifyButtonListener(_listener: OnClickListener?) {
        verifyButton?.setOnClickListener(_listener)
    }
}
