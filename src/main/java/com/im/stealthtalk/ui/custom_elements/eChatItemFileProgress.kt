/*
 * Shows the progress badge of a file chat item: a central icon, a pending marker and a progress
 * bar, all driven by the file transfer state. The active colour, inactive colour, background and
 * incoming flag are read once from styled attributes in init, and StateUpdate relies on them
 * afterwards. StateUpdate chooses the icon from both state and direction, switches between active
 * and inactive tint together with the pending marker, and either shows the progress bar or hides
 * it. ProgressUpdate changes only the progress bar, so it is meant to follow a StateUpdate that
 * has already set the icon and tint.
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.types.eLog

class eChatItemFileProgress @JvmOverloads constructor(
    _context: Context, _attrs: AttributeSet? = null, _defStyleAttr: Int = 0
): FrameLayout(_context, _attrs, _defStyleAttr) {
    // companion
    companion object {
    }

    // Properties
    private var activeColor: Int = Color.BLACK
    /**
     * Stays black unless the attribute or the default style supplies a colour; StateUpdate applies
     * it to the icon whenever the pending marker is shown.
     */
    private var inactiveColor: Int = Color.BLACK
    /**
     * Set only from the isIncoming attribute in init, so a view's direction cannot change after
     * construction.
     */
    private var isIncoming: Boolean = false

    // elements
    private var backgroundView: ShapeableImageView? = null
    private var iconView: ImageView? = null
    private var pendingView: ImageView? = null
    private var progressView: ProgressBar? = null

    // USER INTERFACE
    init {
        // Inflating with this as the root adds the layout's children to this view, which is why
        // the lookups below find them.
        val view = LayoutInflater.from(_context).inflate(R.layout.chat_item_file_progress, this)

        // get views
        iconView = view.findViewById(R.id.chat_item_file_progress_central_icon)
        progressView = view.findViewById(R.id.chat_item_file_progress_progress)
        pendingView = view.findViewById(R.id.chat_item_file_progress_pending)
        backgroundView = view.findViewById(R.id.chat_item_file_progress_background)

        // get attributes
        val typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.eChatItemFileProgress, _defStyleAttr, R.style.eChatItemFileProgress)
        // Because the default style is passed in, an attribute counts as present if either the XML
        // or that style sets it; when both lack it, the field keeps its default and the view keeps
        // the tint from its layout.
        try {
            if (typedArray.hasValue(R.styleable.eChatItemFileProgress_activeColor)) {
                // The fallback colour is never used, since the value is read only after hasValue
                // confirmed it exists.
                activeColor = typedArray.getColor(
                    R.styleable.eChatItemFileProgress_activeColor,
                    ContextCompat.getColor(_context, R.color.chat_message_file_incoming_text)
                )
                progressView?.progressTintList = ColorStateList.valueOf(activeColor)
                iconView?.imageTintList = ColorStateList.valueOf(activeColor)
            }

            if (typedArray.hasValue(R.styleable.eChatItemFileProgress_inactiveColor)) {
                inactiveColor = typedArray.getColor(
                    R.styleable.eChatItemFileProgress_inactiveColor,
                    ContextCompat.getColor(_context, R.color.chat_message_file_incoming_disabled)
                )
                pendingView?.imageTintList = ColorStateList.valueOf(inactiveColor)
            }

            // The incoming flag changes the icon for upload and download states and decides
            // whether an upload counts as pending.
            if (typedArray.hasValue(R.styleable.eChatItemFileProgress_isIncoming)) {
                isIncoming = typedArray.getBoolean(
                    R.styleable.eChatItemFileProgress_isIncoming,
                    false
                )
            }

            if (typedArray.hasValue(R.styleable.eChatItemFileProgress_backgroundColor)) {
                val color = typedArray.getColor(
                    R.styleable.eChatItemFileProgress_backgroundColor,
                    ContextCompat.getColor(_context, R.color.primary_icon)
                )
                backgroundView?.setImageDrawable(ColorDrawable(color))
            }
        } finally {
            // Recycling in finally returns the typed array even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    // public methods
    fun StateUpdate(_state: eFileTransferState, _progress: Int = 0) {
        // Used as an expression over the enum without an else branch, this when must name every
        // eFileTransferState value, so a new state will not compile until it is given an icon. For
        // example, UPLOADED shows the downloading icon on an incoming item and the encrypted icon
        // on an outgoing one.
        iconView?.setImageResource(
            when (_state) {
                // starting
                eFileTransferState.INVALID,
                eFileTransferState.UPLOADING_CANCELLED,
                eFileTransferState.EXPIRED              -> R.drawable.ic_chat_file_progress_warning
                eFileTransferState.UPLOADING            -> if (isIncoming) R.drawable.ic_chat_file_progress_warning else R.drawable.ic_chat_file_progress_cancel
                eFileTransferState.UPLOADED             -> if (isIncoming) R.drawable.ic_chat_file_progress_downloading else R.drawable.ic_chat_file_progress_encrypted
                eFileTransferState.UPLOADING_SUSPENDED  -> if (isIncoming) R.drawable.ic_chat_file_progress_warning else R.drawable.ic_chat_file_progress_retry
                eFileTransferState.DOWNLOADING          -> if (isIncoming) R.drawable.ic_chat_file_progress_cancel else R.drawable.ic_chat_file_progress_encrypted
                eFileTransferState.DOWNLOADING_SUSPENDED-> if (isIncoming) R.drawable.ic_chat_file_progress_retry else R.drawable.ic_chat_file_progress_downloading
                eFileTransferState.DOWNLOADED,
                eFileTransferState.DOWNLOADED_AND_EXPORTED -> R.drawable.ic_chat_file_progress_encrypted
                eFileTransferState.EXTRACTED            -> R.drawable.ic_chat_file_progress_decrypting
            }
        )

        // Invalid, cancelled and expired transfers, plus uploads seen from the receiving side,
        // show the pending marker with the inactive tint; every other state hides the marker and
        // uses the active tint. Example: UPLOADING with isIncoming true shows the warning icon,
        // the pending marker and the inactive tint.
        if ((_state == eFileTransferState.INVALID) || (_state == eFileTransferState.UPLOADING_CANCELLED) ||
            (_state == eFileTransferState.EXPIRED) || ((_state == eFileTransferState.UPLOADING) && isIncoming)) {
            pendingView?.visibility = View.VISIBLE
            iconView?.imageTintList = ColorStateList.valueOf(inactiveColor)
        } else {
            pendingView?.visibility = View.GONE
            iconView?.imageTintList = ColorStateList.valueOf(activeColor)
        }

        progressView?.apply {
            when (_state) {
                // Transfers in progress show the given value, which is 0 when the caller passes
                // none.
                eFileTransferState.UPLOADING,
                eFileTransferState.DOWNLOADING -> {
                    visibility = View.VISIBLE
                    progress = _progress
                }
                eFileTransferState.UPLOADED,
                eFileTransferState.DOWNLOADED,
                eFileTransferState.DOWNLOADED_AND_EXPORTED,
                eFileTransferState.EXTRACTED -> {
                    visibility = View.VISIBLE
                    // Finished transfers show a full bar whatever _progress was passed.
                    progress = 100
                }
                else -> visibility = View.GONE
            }
        }
    }

    /**
     * Makes the bar visible even if the last StateUpdate hid it, so calling this for a state
     * without progress will still show the bar.
     */
    fun ProgressUpdate(_progress: Int = 0) {
        eLog.DEBUG("eChatItemFileProgress", "[ProgressUpdate] _progress/$_progress")
        progressView?.apply {
            visibility = View.VISIBLE
            progress = _progress
        }
    }
}
