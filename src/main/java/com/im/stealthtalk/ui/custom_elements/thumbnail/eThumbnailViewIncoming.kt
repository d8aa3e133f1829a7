/*
 * Thumbnail for incoming chat items, using a plain ImageView for stills and an eGifViewIncoming
 * for GIFs.
 */
package com.im.stealthtalk.ui.custom_elements.thumbnail

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.ImageView

import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.custom_elements.gif_view.eGifView
import com.im.stealthtalk.ui.custom_elements.gif_view.eGifViewIncoming
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.DpToPixel

class eThumbnailViewIncoming(_context: Context, _attrs: AttributeSet) : eThumbnailView(_context, _attrs) {
    init {
        val metrics: DisplayMetrics = eApplication.Instance().resources.displayMetrics

        // The box is 80% of screen width minus 12.DpToPixel() by 40% of screen height; on a
        // 1080x2340 screen that is 864 less that amount by 936 pixels.
        placeholderWidth = (metrics.widthPixels * 0.8 - 12.DpToPixel()).toInt()
        placeholderHeight = (metrics.heightPixels * 0.4).toInt()
    }

    override fun GetInstanceOfImageView(): ImageView {
        return ImageView(context)
    }

    override fun GetInstanceOfGifView(): eGifView {
        return eGifViewIncoming(context)
    }

    companion object
}
