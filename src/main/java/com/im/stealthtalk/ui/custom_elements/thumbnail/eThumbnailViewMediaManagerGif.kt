/*
 * Thumbnail with a square placeholder of 56.DpToPixel() pixels per side, using an eGifViewPreview
 * for GIFs and a plain ImageView for stills.
 */
package com.im.stealthtalk.ui.custom_elements.thumbnail

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

import com.im.stealthtalk.ui.custom_elements.gif_view.eGifView
import com.im.stealthtalk.ui.custom_elements.gif_view.eGifViewPreview
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.DpToPixel

class eThumbnailViewMediaManagerGif(_context: Context, _attrs: AttributeSet) : eThumbnailView(_context, _attrs) {
    init {
        placeholderWidth = 56.DpToPixel().toInt()
        placeholderHeight = 56.DpToPixel().toInt()
    }

    override fun GetInstanceOfImageView(): ImageView {
        return ImageView(context)
    }

    override fun GetInstanceOfGifView(): eGifView {
        return eGifViewPreview(context)
    }

    /**
     * Replaces the default so the GIF view fills the layout instead of wrapping its content,
     * pinned on start, top and bottom but not end.
     */
    override fun ConfiguredLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            startToStart = id
            topToTop = id
            bottomToBottom = id
        }
    }

    companion object
}
