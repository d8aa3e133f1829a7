/*
 * Full-screen preview whose placeholder equals the whole display, so media is scaled up or down to
 * the screen while keeping aspect ratio; stills go into an eImageZoomable and GIFs into an
 * eGifViewPreview.
 */
package com.im.stealthtalk.ui.custom_elements.thumbnail

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.widget.ImageView

import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.custom_elements.gif_view.eGifView
import com.im.stealthtalk.ui.custom_elements.gif_view.eGifViewPreview
import com.im.stealthtalk.ui.custom_elements.zoom_view.tmp.eImageZoomable

class eThumbnailViewPreview(_context: Context, _attrs: AttributeSet) : eThumbnailView(_context, _attrs) {
    init {
        val metrics: DisplayMetrics = eApplication.Instance().resources.displayMetrics

        // Display metrics are read once at construction, so the box does not follow later changes
        // in screen size.
        placeholderWidth = metrics.widthPixels
        placeholderHeight = metrics.heightPixels
    }

    override fun GetInstanceOfImageView(): ImageView {
        return eImageZoomable(context)
    }

    override fun GetInstanceOfGifView(): eGifView {
        return eGifViewPreview(context)
    }

    companion object
}
