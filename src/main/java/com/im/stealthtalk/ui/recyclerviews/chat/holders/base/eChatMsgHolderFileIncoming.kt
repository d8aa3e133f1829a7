/*
 * Incoming-file variant of the file message holder, adding live extract progress and marking
 * delivered messages as seen. While the row is attached, the holder is registered with
 * eEventRouter and updates its progress view from events that match its uids. Detaching
 * unregisters it, so off-screen rows receive no events. Bind squares the image's bottom-left
 * corner and routes a tap on the progress view through the STORAGE permission check.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import android.view.View

import com.google.android.material.shape.CornerFamily
import com.im.stealthtalk.api.controls.file_transfer.enums.eFileTransferState
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.file_transfer.eEventFileTransferExtractProgressUpdate
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile

abstract class eChatMsgHolderFileIncoming(_itemView: View, _actionListener: eChatHolderActionListener) : eChatMsgHolderFile(_itemView, _actionListener), eEventListener {
    var fileTransferState: eFileTransferState = eFileTransferState.INVALID

    override fun OnViewAttachedToWindow() {
        super.OnViewAttachedToWindow()
        eEventRouter.Register(this)
    }

    override fun OnViewDetachedFromWindow() {
        super.OnViewDetachedFromWindow()
        eEventRouter.Unregister(this)
    }

    //eventlistner

    override fun OnEvent(_event: eEvent) {
        // Every registered holder receives each event. This one acts only when the cast yields an
        // extract-progress event whose partner uid and history item uid both equal the ones Bind
        // stored. The progress is multiplied by 100 and truncated, so 0.426 becomes 42.
        when (_event.ID()) {
            // file transfer extract progress update
            2004 -> {
                val evtProgressUpdate = _event.Cast() as eEventFileTransferExtractProgressUpdate?
                if (evtProgressUpdate != null && uidTRI == evtProgressUpdate.partnerUidTRI && historyItemUid == evtProgressUpdate.historyItemUid) {
                    if (progressView != null) progressView!!.ProgressUpdate(
                        (evtProgressUpdate.progress * 100).toInt()
                    )
                }
            }
        }
    }

    override fun Bind(_item: eChatItemFile) {
        super.Bind(_item)
        if (shapeableImageView != null) shapeableImageView!!.shapeAppearanceModel =
            shapeableImageView!!.shapeAppearanceModel.toBuilder().setBottomLeftCorner(
                CornerFamily.ROUNDED,
                0f
            ).build()

        fileTransferState = _item.fileTransferState

        if (progressView != null) {
            progressView!!.setOnClickListener { v: View? ->
                eCore.Get().PermissionManager()
                    .Check(ePermission.STORAGE, object : ePermission.eStatusCallback {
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

            // Draws the bound transfer state and the item's saved progress right away, before any
            // live event arrives.
            progressView!!.StateUpdate(fileTransferState, _item.progress)
        }

        // Each bind of a delivered item reports it to HistoryControl as seen.
        if(_item.state == eChatMessageState.SDS_STATE_DELIVERED) {
            eCore.Get().HistoryControl().MarkItemSeen(_item.uidTRI, _item.itemUid)
        }

    }
}
