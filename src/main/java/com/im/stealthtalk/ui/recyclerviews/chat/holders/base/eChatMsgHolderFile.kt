/*
 * Base view holder for a chat message that carries a file. It binds an eChatItemFile into an image
 * preview, a time block, comment text, a secure or self-destruct badge and an overflow menu. Bind
 * first clears whatever the recycled holder still shows, then stores the item's uids and
 * self-destruct data in fields. When the item has a self-destruct period, Bind starts a one-second
 * countdown on the UI thread, which attach and detach restart and stop. The menu button builds a
 * ListPopupWindow whose entries depend on the preview and the transfer state, and
 * eContextMenuItemClickListener maps the picked entry back to an action on the item.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.chat_time_block.eChatTimeBlock
import com.im.stealthtalk.ui.custom_elements.eChatItemFileProgress
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.holders.eListPopupWindowAdapter
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * Subclasses supply the concrete views through the protected setters; Bind uses ?. on every view,
 * so any view left null is skipped.
 */
abstract class eChatMsgHolderFile(_itemView: View, _actionListener: eChatHolderActionListener) : eViewHolder<eChatItemFile, eChatHolderActionListener>(_itemView, _actionListener) {

    var shapeableImageView: ShapeableImageView? = null
        protected set
    var progressView: eChatItemFileProgress? = null
        protected set
    protected var listPopupWindow: ListPopupWindow? = null
    /**
     * The partner uid and history item uid of the bound item are written only by Bind. The
     * incoming subclass compares them with event payloads to decide whether an update belongs to
     * this holder.
     */
    protected var uidTRI: Int = Int.INVALID_ID
        private set
    protected var historyItemUid: Int = Int.INVALID_ID
        private set
    var menuButton: ImageView? = null
        protected set
    @JvmField protected var secureIcon: TextView? = null
    @JvmField protected var timeBlock: eChatTimeBlock? = null
    @JvmField protected var commentView: TextView? = null
    var imagePrepareProgress: ProgressBar? = null
        protected set
    /**
     * Both badge drawables are loaded once per holder from the item view's context, and
     * SelfDestructTimerUpdate picks between them by isSecure.
     */
    private val secureSelfDestructDrawable =
        AppCompatResources.getDrawable(itemView.context, R.drawable.chat_message_type_secure_self_destruct)
    private val selfDestructDrawable =
        AppCompatResources.getDrawable(itemView.context, R.drawable.chat_message_type_self_destruct)

    /**
     * These are copies of the bound item's self-destruct data, so the timer runnable can redraw
     * without holding the item; every Bind overwrites them.
     */
    private var isSecure = false
    private var isSelfDestruct = false
    private var fileTimeToDestruct = 0L
    private var fileTransferState = eFileTransferState.INVALID
    private var periodToDestruct = eSelfDestructPeriod.SDP_NEVER

    init {
        // Row clicks are forwarded only while the holder has an adapter position. During removal
        // or before binding, bindingAdapterPosition is NO_POSITION, and the long click then
        // returns false, so the event is not consumed.
        itemView.setOnClickListener { view -> if (bindingAdapterPosition != RecyclerView.NO_POSITION) GetActionListener().OnHolderClick(bindingAdapterPosition) }
        itemView.setOnLongClickListener { view -> if (bindingAdapterPosition != RecyclerView.NO_POSITION) GetActionListener().OnHolderLongClick(bindingAdapterPosition) else false }
    }

    /**
     * Builds the overflow menu for the item and shows it anchored to the tapped view; with a null
     * context nothing happens. The numeric first argument of each entry is the same number
     * eContextMenuItemClickListener switches on.
     */
    private fun PopupMenuShow(_historyItem: eChatItemFile, _context: Context?, _anchorView: View) {
        if(_context != null)
        {
            val adapter = eListPopupWindowAdapter(_context, R.color.white, R.color.red)

            // When a local file exists, the menu offers share (0), save to downloads (1) and,
            // except for GIF previews, open (2). Otherwise an uploaded item gets open (5) if it is
            // outgoing or download (3) if it is incoming, and a downloaded or exported item gets
            // open (5).
            if(_historyItem.previewInfo.fileUri != null) {
                adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                    0,
                    eLocalizationControl.Get("file_transfer_context_menu_share"),
                    R.drawable.ic_action_share,
                    false))
                adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                    1,
                    eLocalizationControl.Get("file_transfer_context_menu_save_to_downloads"),
                    R.drawable.ic_file_transfer_context_menu_download,
                    false))

                if (_historyItem.previewInfo.previewType != eUtilsFile.ePreviewType.PT_GIF) {
                    adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                        2,
                        eLocalizationControl.Get("file_transfer_context_menu_open"),
                        R.drawable.ic_file_transfer_context_menu_open,
                        false))
                }
            } else if(_historyItem.fileTransferState == eFileTransferState.UPLOADED) {
                if(_historyItem.IsOutgoing()) adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                    5,
                    eLocalizationControl.Get("file_transfer_context_menu_open"),
                    R.drawable.ic_file_transfer_context_menu_open,
                    false))
                else adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                    3,
                    eLocalizationControl.Get("file_transfer_context_menu_download"),
                    R.drawable.ic_file_transfer_context_menu_download,
                    false))
            } else if(_historyItem.fileTransferState == eFileTransferState.DOWNLOADED
                || _historyItem.fileTransferState == eFileTransferState.DOWNLOADED_AND_EXPORTED) {
                adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                    5,
                    eLocalizationControl.Get("file_transfer_context_menu_open"),
                    R.drawable.ic_file_transfer_context_menu_open,
                    false))
            }

            // Remove (4) is added in every case, so the menu is never empty; an incoming item that
            // is still uploading and has no file gets only this entry.
            adapter.ItemAdd(eListPopupWindowAdapter.eListPopupWindowItem(
                4,
                eLocalizationControl.Get("file_transfer_context_menu_remove"),
                R.drawable.ic_settings_account_bottom_sheet_action_remove,
                true))

            // An 18 dp corner radius is converted to pixels with the app's display metrics for the
            // rounded menu background: 18 px at density 1.0, 54 px at density 3.0.
            val cornerSize = 18.0f
            val dimensionSize: Float
            dimensionSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerSize, eApplication.Instance().getResources().getDisplayMetrics())
            val shapeAppearanceModel = ShapeAppearanceModel().toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, dimensionSize).build()
            val shapeMenuBackground = MaterialShapeDrawable(shapeAppearanceModel)
            //
            // setup a color for the menu
            //
            shapeMenuBackground.setFillColor(
                ContextCompat.getColorStateList(
                    eApplication.Instance(),
                    R.color.chat_recent_background
                )
            )
            // A new window replaces the field on every call. The menu button listener and the item
            // click listener use the field to dismiss it, so it has to be set before show.
            listPopupWindow = ListPopupWindow(_context)
            listPopupWindow!!.setAdapter(adapter)
            listPopupWindow!!.setOnItemClickListener(eContextMenuItemClickListener(_historyItem))
            listPopupWindow!!.setBackgroundDrawable(shapeMenuBackground)

            // The content width is the widest measured row rather than the anchor's width, so long
            // localized labels fit.
            listPopupWindow!!.setContentWidth(CalcMenuWidth(_context, adapter))
            listPopupWindow!!.setDropDownGravity(Gravity.END)
            listPopupWindow!!.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)

            //bind to _anchorView
            listPopupWindow!!.setAnchorView(_anchorView)
            listPopupWindow!!.setListSelector(ContextCompat.getDrawable(_context, R.color.transparent))
            listPopupWindow!!.show()
        }
    }

    /**
     * Inflates each adapter row into a throwaway FrameLayout parent, measures it with no size
     * limits and returns the largest measured width in pixels. An empty adapter gives 0.
     */
    private fun CalcMenuWidth(_context: Context, _adapter: eListPopupWindowAdapter): Int {
        val frameLayout = FrameLayout(_context)
        var v: View? = null

        var maxWidth = 0
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        var previousItemViewType = 0
        val count: Int = _adapter.getCount()

        // A row view is passed back as convertView only while consecutive rows share a view type;
        // when the type changes, v is cleared so the adapter does not get a view of the wrong
        // layout. For types 0, 0, 1, the view from row 0 is reused for row 1 and cleared before
        // row 2.
        for(idx in 0..count - 1) {
            val type: Int = _adapter.getItemViewType(idx)
            if(type != previousItemViewType) {
                previousItemViewType = type
                v = null
            }

            v = _adapter.getView(idx, v, frameLayout)
            v.measure(widthMeasureSpec, heightMeasureSpec)

            val itemWidth = v.measuredWidth
            if(itemWidth > maxWidth)
                maxWidth = itemWidth
        }

        eLog.DEBUG(TAG, "[CalcMenuWidth] maxWidth/$maxWidth")
        return maxWidth
    }

    /**
     * Runs on every reuse of the holder. It clears the previous item's state, including any
     * pending countdown callback, before applying this item.
     */
    override fun Bind(_item: eChatItemFile) {
        eLog.DEBUG(
            TAG, "[Bind] uidTRI/" + _item.uidTRI + " itemUid/" + _item.itemUid +
                    ", fileName/" + _item.fileName
        )
        super.Bind(_item)
        uidTRI = _item.uidTRI
        historyItemUid = _item.itemUid

        // Clears the old bitmap and sizes the image to the placeholder maximum until a preview is
        // set. Tapping the image calls the item's OnIconClick only after the STORAGE permission
        // check succeeds; a failed check is ignored.
        shapeableImageView?.let {
            it.setImageBitmap(null)
            it.visibility = View.VISIBLE
            it.layoutParams.height = eUtilsEnvironment.placeholderMaxHeight.toInt()
            it.layoutParams.width = eUtilsEnvironment.placeholderMaxWidth.toInt()
            it.setOnClickListener {
                eCore.Get().PermissionManager()
                    .Check(
                        ePermission.STORAGE,
                        object : ePermission.eStatusCallback {
                            override fun OnSuccess(_permission: ePermission) {
                                _item.OnIconClick()
                            }

                            override fun OnError(
                                _permission: ePermission,
                                _status: Int
                            ) {
                            }
                        })
            }
        }

        // Expansion and selection come from the action listener by adapter position, not from the
        // item, so they follow the row's position in the list.
        timeBlock?.Update(
            _item.state,
            _item.dtSent,
            _item.dtRead,
            _item.dtDelivered,
            GetActionListener().IsExpanded(bindingAdapterPosition),
            _item.endOfLogicalGroup
        )

        itemView.isActivated = GetActionListener().IsSelected(bindingAdapterPosition)

        // While the row is selected (activated), the menu button has no listener and is not
        // clickable. Otherwise a tap closes any menu this holder has open and opens a new one
        // anchored to the button.
        menuButton?.isLongClickable = false
        when {
            itemView.isActivated -> {
                menuButton?.setOnClickListener(null)
                menuButton?.isClickable = false
            }
            else -> {
                menuButton?.setOnClickListener { v ->
                    // Dismiss listPopupWindow if it is already shown
                    if (listPopupWindow != null && listPopupWindow!!.isShowing) {
                        listPopupWindow?.dismiss()
                        listPopupWindow = null
                    }
                    PopupMenuShow(_item, v.getContext(), v)
                }
            }
        }

        // A null, empty or whitespace-only comment hides the view.
        commentView?.visibility =
            if (_item.text == null || _item.text!!.isBlank()) View.GONE else View.VISIBLE
        commentView?.text = _item.text

        // These values feed SelfDestructTimerUpdate and OnViewAttachedToWindow, which uses
        // periodToDestruct to decide whether to restart the timer.
        isSecure = _item.isProtected
        isSelfDestruct = _item.IsSelfDestruct()
        fileTimeToDestruct = _item.fileTimeToDestruct
        fileTransferState = _item.fileTransferState
        periodToDestruct = _item.selfDestructPeriod

        // Stops any countdown left from the previous item and resets the badge, so a recycled
        // holder never shows an old timer or icon. Only one of the branches below shows the badge
        // again.
        eUtilsUiThread.RemoveCallback(selfDestructUpdater)
        secureIcon?.let { icon ->
            icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            icon.text = null
            icon.visibility = View.GONE
        }
        // A self-destruct item draws its badge at once and then refreshes it every 1000 ms through
        // selfDestructUpdater. A protected item with no period shows only the static badge, with
        // no text.
        if (_item.selfDestructPeriod != eSelfDestructPeriod.SDP_NEVER) {
            secureIcon?.contentDescription = if (isSecure) "secure.self-destruct" else "self-destruct"
            SelfDestructTimerUpdate()
            eUtilsUiThread.PostDelayed(selfDestructUpdater, 1000)
        } else if (_item.isProtected) {
            secureIcon?.let { icon ->
                icon.visibility = View.VISIBLE
                icon.setCompoundDrawablesWithIntrinsicBounds(secureSelfDestructDrawable, null, null, null)
                icon.contentDescription = "secure"
            }
        }
    }

    override fun OnViewAttachedToWindow() {
        // Restarts the countdown that detach stopped for a self-destruct item.
        if (periodToDestruct != eSelfDestructPeriod.SDP_NEVER) {
            // Removing first leaves a single pending runnable even when attach follows a Bind that
            // already posted one.
            eUtilsUiThread.RemoveCallback(selfDestructUpdater)
            SelfDestructTimerUpdate()
            eUtilsUiThread.PostDelayed(selfDestructUpdater, 1000)
        }
    }

    /**
     * Stops the countdown while the row is off screen; the fields are kept, so attach can resume
     * it.
     */
    override fun OnViewDetachedFromWindow() {
        eLog.DEBUG(javaClass.simpleName, "[OnViewDetachedFromWindow]")
        eUtilsUiThread.RemoveCallback(selfDestructUpdater)
    }

    /**
     * Shows the remaining time as the badge text through eTimestamp.Duration, with the drawable
     * placed to the right of the text.
     */
    private fun DrawIconForTypeMessage(_drawable: Drawable?, delay: Long) {
        secureIcon?.let { icon ->
            icon.visibility = View.VISIBLE
            icon.text = eTimestamp.Duration(delay)
            icon.setCompoundDrawablesWithIntrinsicBounds(null, null, _drawable, null)
        }
    }

    private fun SelfDestructTimerUpdate() {
        eLog.DEBUG(javaClass.simpleName, "[SelfDestructTimerUpdate]")
        val drawableResourceId = if (isSecure) secureSelfDestructDrawable else selfDestructDrawable
        // Only an exported download counts down from the stored deadline, in epoch seconds. With
        // fileTimeToDestruct equal to now + 90, the value is 90, and 89 one tick later. In every
        // other state the value is the period's full SecondsToDestroy, which stays the same on
        // every tick.
        val delay = if (fileTransferState == eFileTransferState.DOWNLOADED_AND_EXPORTED) fileTimeToDestruct - System.currentTimeMillis() / 1000 else periodToDestruct.SecondsToDestroy().toLong()
        DrawIconForTypeMessage(drawableResourceId, delay)
    }

    /**
     * Each holder has one Runnable instance, so RemoveCallback cancels exactly what PostDelayed
     * queued.
     */
    private val selfDestructUpdater = Runnable {
        SelfDestructUpdater()
    }

    // Refreshes the countdown and schedules the next tick in one second
    private fun SelfDestructUpdater() {
        SelfDestructTimerUpdate()
        // The loop ends only when Bind, attach or detach calls RemoveCallback.
        eUtilsUiThread.PostDelayed(selfDestructUpdater, 1000)
    }

    /**
     * Holds the item captured when the menu was built, so the action applies to that item even if
     * the holder is rebound before a row is picked. It dismisses and clears the popup first, then
     * dispatches on the row id; ids 2, 3 and 5 all lead to OnIconClick.
     */
    private inner class eContextMenuItemClickListener(private val historyItem: eChatItemFile) : AdapterView.OnItemClickListener {
        override fun onItemClick(_parent: AdapterView<*>?, _view: View?, _position: Int, _id: Long) {
            eLog.DEBUG(
                TAG,
                "[onItemClick] _position/" + _position + ", _id/" + _id
            )
            listPopupWindow?.dismiss()
            listPopupWindow = null

            when {
                _id == 0.toLong() -> // share
                {
                    historyItem.SaveToShare()
                }
                _id == 1.toLong() -> // save to downloads
                {
                    historyItem.SaveToDownloads()
                }
                _id == 2.toLong() -> // open with
                {
                    historyItem.OnIconClick()
                }
                _id == 3.toLong() -> // download
                {
                    historyItem.OnIconClick()
                }
                _id == 4.toLong() -> // remove
                {
                    // Deletes the message from the session found by uidTRI; if no session is
                    // found, nothing is deleted.
                    eCore.Get().HistoryControl().SessionFind(historyItem.uidTRI)
                        ?.MessageDelete(historyItem.itemUid)
                }
                _id == 5.toLong() -> // open
                {
                    historyItem.OnIconClick()
                }
            }
        }
    }

    protected fun setSecureIcon(secureIcon: TextView?) {
        this.secureIcon = secureIcon
    }

    protected fun setTimeBlock(timeBlock: eChatTimeBlock?) {
        this.timeBlock = timeBlock
    }

    protected fun setCommentView(commentView: TextView?) {
        this.commentView = commentView
    }

    companion object {
        private const val TAG = "eChatMsgHolderFile"
    }
}
