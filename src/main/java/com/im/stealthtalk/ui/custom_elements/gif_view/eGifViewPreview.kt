/*
 * Uses the base GIF view as is, with no clipping because DrawCorners stays empty.
 */
package com.im.stealthtalk.ui.custom_elements.gif_view

import android.content.Context
import android.util.AttributeSet

class eGifViewPreview @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : eGifView(_context, attrs, defStyleAttr) {
    companion object
}
