package com.im.stealthtalk.api.controls.share

import android.net.Uri
import android.os.Bundle
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.share.eOperationShare.eShareType
import com.im.stealthtalk.api.controls.share.sub_operations.eSubOperationShare
import com.im.stealthtalk.api.controls.share.sub_operations.eSubOperationShareComment
import com.im.stealthtalk.api.controls.share.sub_operations.eSubOperationShareFile
import com.im.stealthtalk.api.controls.share.sub_operations.eSubOperationShareForward
import com.im.stealthtalk.api.controls.share.sub_operations.eSubOperationShareImage
import com.im.stealthtalk.api.eIdGenerator
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.eEventShareOperationFileSendingListUpdate
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.recyclerviews.items.share.file_sending.eRecyclerItemShareFileRecipient
import com.im.stealthtalk.ui.recyclerviews.items.share.file_sending.eRecyclerItemShareFileSending
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

/**
 * Runs a share as a queue of sub-operations that it owns: it builds the queue from its argument
 * bundle in Start, then runs them one at a time as their completion or failure callbacks come back
 * to this object.
 */
class eShareServiceTask(_owner: eOperationOwner, val arguments: Bundle) : eOperation(_owner), eOperationOwner {

    /**
     * Read once in Start and passed unchanged to every sub-operation, as are recipients and
     * selfDestructPeriod.
     */
    var isSecure: Boolean = false
        private set

    /**
     * Stays INVALID_ID unless the bundle has one; it tags the file-sending list event so listeners
     * can tell which share the list belongs to.
     */
    var id: Int = Int.INVALID_ID
        private set

    /**
     * Selects which Prepare method fills the queue; if it stays T_INVALID or is any other type,
     * the queue stays empty.
     */
    var type: eShareType = eShareType.T_INVALID
        private set

    private val recipients: MutableList<Int> = ArrayList()

    var selfDestructPeriod: eSelfDestructPeriod = eSelfDestructPeriod.SDP_NEVER
        private set

    /**
     * Acts as a FIFO queue: the first element is the one running, and it is removed only by
     * OnOperationComplete or OnOperationFail.
     */
    private val subOperations: MutableList<eSubOperationShare> = ArrayList()

    /**
     * Filled only for file shares, where it holds recipient headers and per-file sending rows for
     * the UI.
     */
    private val items: MutableList<eRecyclerItem> = ArrayList()

    override
    fun Start(): Boolean {
        // If the base operation refuses to start, the bundle is never read and no sub-operations
        // are built.
        if (!super.Start()) return false
        id = arguments.getInt("com.app.stealthtalk.share.id", Int.INVALID_ID)
        isSecure = arguments.getBoolean("com.app.stealthtalk.share.is_secure", false)
        // The bundle value replaces the default only when the key is present; the same holds for
        // recipients and self-destruct period below.
        arguments.getSerializable("com.app.stealthtalk.share.type")?.let { type = it as eShareType}
        arguments.getIntegerArrayList("com.app.stealthtalk.share.recipients")?.let { recipients.addAll(it)}
        arguments.getSerializable("com.app.stealthtalk.share.self_destruct_period")?.let { selfDestructPeriod = it as eSelfDestructPeriod}
        ParamsDump()
        eLog.DEBUG(TAG, "[Start] type/$type")
        // With no matching branch the queue is empty, so the first ProcessSubOperations call goes
        // straight to OnComplete.
        when (type) {
            eShareType.T_FORWARD -> {
                OperationsPrepareForward(arguments)
            }
            eShareType.T_IMAGE -> {
                OperationsPrepareImages(arguments)
            }
            eShareType.T_FILE -> {
                OperationsPrepareFiles(arguments)
            }
            else -> {}
        }
        eLog.DEBUG(TAG, "[Start] subOperations count/" + subOperations.size)
        // Processing is posted to the UI thread after 100 ms, so Start returns true before any
        // sub-operation has started.
        eUtilsUiThread.PostDelayed({ ProcessSubOperations() }, 100)
        return true
    }

    override
    fun Stop() {
        // Only the head is stopped because it is the only one ever started; clearing drops the
        // queued ones so none of them run later.
        if (subOperations.isNotEmpty()) {
            subOperations.first().Stop()
            subOperations.clear()
        }
        super.Stop()
    }

    private fun OperationsPrepareForward(bundle: Bundle) {
        eLog.DEBUG(TAG, "[OperationsPrepareForward]")

        val forwardItems: MutableList<Int> = ArrayList()

        val forwardFromUidTRI = bundle.getInt("com.app.stealthtalk.share.forward_from", Int.INVALID_ID)
        bundle.getIntegerArrayList("com.app.stealthtalk.share.forward_items")?.let { forwardItems.addAll(it)}
        val comment: String? = bundle.getString("com.app.stealthtalk.share.comment")

        eLog.DEBUG(TAG, "[OperationsPrepareForward] forwardFromUidTRI/${forwardFromUidTRI}")
        eLog.DEBUG(TAG, "[OperationsPrepareForward] forwardItems/${forwardItems.joinToString{ it.toString() }}")
        eLog.DEBUG(TAG, "[OperationsPrepareForward] comment/${comment}")

        // For each recipient this queues every forwarded item found in the source session and then
        // that recipient's comment. For example, 2 recipients, 3 found items and a comment give 8
        // sub-operations, grouped recipient by recipient. Items not found are skipped, and a
        // session that is not found yields nothing.
        if (forwardItems.isNotEmpty()) {
            val session = eCore.Get().HistoryControl().SessionFind(forwardFromUidTRI)
            session?.let {
                recipients.forEach {  recipient ->
                    forwardItems.forEach { itemId ->
                        session.items.Find(itemId)?.let {
                            subOperations.add(eSubOperationShareForward(this, session.uidTRI, recipient, isSecure, selfDestructPeriod, it))
                        }
                    }
                    // The comment is sent as its own message, and only when it is non-empty.
                    if (!comment.isNullOrEmpty()) {
                        subOperations.add(eSubOperationShareComment(this, recipient, isSecure, selfDestructPeriod, comment))
                    }
                }
            }
        }

        forwardItems.clear()
    }

    private fun OperationsPrepareImages(bundle: Bundle) {
        eLog.DEBUG(TAG, "[OperationsPrepareImages]")

        var shareUri: ArrayList<Uri> = ArrayList()
        bundle.getParcelableArrayList<Uri>("com.app.stealthtalk.share.uri")?.let { shareUri.addAll(it) }
        val comment: String? = bundle.getString("com.app.stealthtalk.share.comment")

        eLog.DEBUG(TAG, "[OperationsPrepareImages] uri count/${shareUri.size}}")
        eLog.DEBUG(TAG, "[OperationsPrepareImages] comment/$comment")

        // With one image the comment travels as that image's caption; with several it is queued
        // once per recipient after the images. For example, 3 images and a comment for 1 recipient
        // make 4 sub-operations, while 1 image makes just 1.
        recipients.forEach { uidTRI ->
            shareUri.forEach {
                val img = eSubOperationShareImage(this, uidTRI, isSecure, selfDestructPeriod,
                    it, if (shareUri.size == 1) comment else null)
                subOperations.add(img)
            }
            if (shareUri.size > 1 && !comment.isNullOrBlank()) {
                subOperations.add(eSubOperationShareComment(this, uidTRI, isSecure, selfDestructPeriod, comment))
            }
        }
        shareUri.clear()
    }

    private fun OperationsPrepareFiles(bundle: Bundle) {
        eLog.DEBUG(TAG, "[OperationsPrepareFiles]")

        var shareUri: ArrayList<Uri> = ArrayList()
        bundle.getParcelableArrayList<Uri>("com.app.stealthtalk.share.uri")?.let { shareUri.addAll(it) }
        val comment: String? = bundle.getString("com.app.stealthtalk.share.comment")

        eLog.DEBUG(TAG, "[OperationsPrepareFiles] uri count/${shareUri.size}}")
        eLog.DEBUG(TAG, "[OperationsPrepareFiles] comment/$comment")

        recipients.forEach { uidTRI ->

            eCore.Get().AddressBookControl().Records().FindByUidTRI(uidTRI)?.let {
                items.add(eRecyclerItemShareFileRecipient(it.FullName().toString()))
            }

            shareUri.forEach { uri ->
                val sendingItemUid = eIdGenerator.Generate()
                items.add(eRecyclerItemShareFileSending(uri, sendingItemUid))
                subOperations.add(eSubOperationShareFile(this, sendingItemUid,
                    uidTRI, isSecure, selfDestructPeriod, if (shareUri.size == 1) comment else null, uri))
            }
            // Same caption rule as for images: one file carries the comment, several files get a
            // separate comment message.
            if (shareUri.size > 1 && !comment.isNullOrBlank()) {
                subOperations.add(eSubOperationShareComment(this, uidTRI, isSecure, selfDestructPeriod, comment))
            }
        }
        // The event carries the items list itself, the same list that Items returns.
        eEventRouter.Send(eEventShareOperationFileSendingListUpdate(id, items))
        shareUri.clear()
    }

    // Sub-operations run one at a time; each completion or failure starts the next one.
    private fun ProcessSubOperations() {
        eLog.DEBUG(TAG, "[ProcessSubOperations] suboperations count = ${subOperations.size}")
        if (subOperations.isNotEmpty()) {
            // Only the head is started. If its Start fails it is stopped, and the queue moves on
            // only when a callback removes it.
            subOperations.first().let { operation ->
                if (!operation.Start()) {
                    operation.Stop()
                }
            }
        } else {
            // An empty queue, whether from the start or after the last removal, completes the
            // whole task.
            OnComplete()
        }
    }

    companion object {
        private const val TAG = "eShareServiceTask"
    }

    override
    fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationComplete]")
        // Completion and failure are handled the same way, so one failed sub-operation does not
        // cancel the ones after it.
        subOperations.remove(_operation)
        ProcessSubOperations()
    }

    override
    fun OnOperationFail(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationFail]")
        subOperations.remove(_operation)
        ProcessSubOperations()
    }

    private fun ParamsDump() {
        eLog.DEBUG(TAG, "[ParamsDump] type/$type")
        eLog.DEBUG(TAG, "[ParamsDump] recipients/${recipients.joinToString{it.toString()}}")
        eLog.DEBUG(TAG, "[ParamsDump] isSecure/$isSecure")
        eLog.DEBUG(TAG, "[ParamsDump] selfDestructPeriod/$selfDestructPeriod")
    }

    /**
     * Returns the internal list typed as read-only, not a copy, so callers see later additions.
     */
    fun Items(): List<eRecyclerItem> {
        return items
    }
}
