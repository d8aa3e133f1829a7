/*
 * Sends chat text and images through the native core, and checks the sender's rights before each
 * send. Every send method turns the secure flag and the self-destruct period into one of four
 * right types. It then asks the core whether that action is possible in the chat, and only after
 * that posts the send event and records an analytics event. Image-file sends run as operations
 * that stay in a list until they report completion or failure through the owner callbacks. Done
 * stops any that are still running.
 */
package com.im.stealthtalk.api.controls.sds_control

import android.net.Uri
import android.util.Base64

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRightType
import com.im.stealthtalk.api.controls.sds_control.enums.eSDSSendResult
import com.im.stealthtalk.api.controls.sds_control.operations.eOperationImageSend
import com.im.stealthtalk.api.eIdGenerator
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.context.eJNIEventContextIsActionPossible
import com.im.stealthtalk.jni.events.sds.eJNIEventImageForward
import com.im.stealthtalk.jni.events.sds.eJNIEventImageSend
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eSDSControl : eOperationOwner {

    companion object {
        /**
         * Equals 307200 bytes (300 × 1024).
         */
        const val IMAGE_PREVIEW_MAX_BYTE_COUNT = 300 * 1024
    }

    /**
     * Image-file sends in progress. An entry is added only after Start succeeds and is removed
     * when the operation calls OnOperationComplete or OnOperationFail, so OperationFind sees only
     * started, unfinished operations.
     */
    private val operations = mutableListOf<eOperationImageSend>()

    /**
     * Stops every tracked operation. The list is not cleared here, so removal relies on the
     * operations' own callbacks.
     */
    fun Done() {
        operations.forEach { it.Stop() }
    }

    fun SendSDS(chatId: Int, isSecure: Boolean, _text: String, _selfDestructPeriod: eSelfDestructPeriod):eSDSSendResult  {


        // Empty text counts as success, with no rights check and no core event.
        if (_text.isEmpty()) return eSDSSendResult.OK

        // Any period other than SDP_NEVER counts as self-destructing. For example, isSecure=false
        // with SDP_5_SEC gives SDS_REGULAR_SELF_DESTRUCT.
        val type = if (isSecure) {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_SECURE else eUserRightType.SDS_SECURE_SELF_DESTRUCT
        } else {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_REGULAR else eUserRightType.SDS_REGULAR_SELF_DESTRUCT
        }

        // The rights check runs first, so a restricted chat yields FAIL_RESTRICTED, which is
        // distinct from FAIL_OTHER when the core rejects the send itself.
        if (!eCore.EventSend(eJNIEventContextIsActionPossible(chatId, type.ToValue()))) {
            eLog.DEBUG("eSDSControl", "[SendSDS] action not allowed")
            return eSDSSendResult.FAIL_RESTRICTED
        }

        // The period reaches the core as its ToValue code, not its enum ordinal.
        if (eCore.EventSend(eJNIEventSDSSend(chatId, isSecure, _text, _selfDestructPeriod.ToValue()))) {
            eTracker.TrackSimpleEvent(if (isSecure) eTracker.eAction.ST_CHAT_ST_MSG_SEND else eTracker.eAction.ST_CHAT_SEC_MSG_SEND)
            return eSDSSendResult.OK
        }
        else {
            return eSDSSendResult.FAIL_OTHER
        }
    }

    /**
     * Returns the new operation's id, which works with OperationFind while the operation runs.
     * Returns Int.INVALID_ID if the right is missing or the operation fails to start.
     */
    fun SendImage(chatId: Int, isSecure: Boolean, _selfDestructPeriod: eSelfDestructPeriod, _imageFileUri: Uri, caption: String?): Int {
        val type = if (isSecure) {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_SECURE else eUserRightType.SDS_SECURE_SELF_DESTRUCT
        } else {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_REGULAR else eUserRightType.SDS_REGULAR_SELF_DESTRUCT
        }



        if (!eCore.EventSend(eJNIEventContextIsActionPossible(chatId, type.ToValue()))) {
            eLog.DEBUG("eSDSControl", "[SendSDS] action not allowed")
            return Int.INVALID_ID
        }

        val operation = eOperationImageSend(this, eIdGenerator.Generate(), chatId, isSecure, _selfDestructPeriod, _imageFileUri, caption)
        // An operation that fails to start is stopped at once and never added to the list, so no
        // owner callback has to remove it.
        if (!operation.Start()) {
            operation.Stop()
            return Int.INVALID_ID
        }

        operations.add(operation)
        return operation.id
    }

    //image thumb sending
    fun SendImage(chatId: Int, isSecure: Boolean, _selfDestructPeriod: eSelfDestructPeriod, _imageThumb: String, caption: String?, showPreview: Boolean): eSDSSendResult {
        val type = if (isSecure) {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_SECURE else eUserRightType.SDS_SECURE_SELF_DESTRUCT
        } else {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_REGULAR else eUserRightType.SDS_REGULAR_SELF_DESTRUCT
        }

        if (!eCore.EventSend(eJNIEventContextIsActionPossible(chatId, type.ToValue()))) {
            eLog.DEBUG("eSDSControl", "[SendSDS] action not allowed")
            return eSDSSendResult.FAIL_RESTRICTED
        }

        // Each thumbnail character becomes one byte under ISO-8859-1, and characters above 255
        // become '?'. A 3-character thumb gives 4 Base64 characters, and the DEFAULT flags also
        // add line breaks.
        val data = Base64.encodeToString(_imageThumb.toByteArray(Charsets.ISO_8859_1), Base64.DEFAULT)

        // The core gets the encoded thumb, the caption as given (possibly null) and showPreview.
        // Analytics is recorded only when the core accepts the event.
        if (data != null && eCore.EventSend(eJNIEventImageSend(chatId, isSecure, data, caption, _selfDestructPeriod.ToValue(), showPreview))) {
            eTracker.TrackSimpleEvent(if (isSecure) eTracker.eAction.ST_CHAT_ST_IMG_SEND else eTracker.eAction.ST_CHAT_SEC_IMG_SEND)
            return eSDSSendResult.OK
        }
        else {
            return eSDSSendResult.FAIL_OTHER
        }
    }

    fun ForwardImage(imageId: Int, chatId: Int, targetChatId: Int, isSecure: Boolean, _selfDestructPeriod: eSelfDestructPeriod):eSDSSendResult {
        val type = if (isSecure) {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_SECURE else eUserRightType.SDS_SECURE_SELF_DESTRUCT
        } else {
            if (_selfDestructPeriod === eSelfDestructPeriod.SDP_NEVER) eUserRightType.SDS_REGULAR else eUserRightType.SDS_REGULAR_SELF_DESTRUCT
        }

        if (!eCore.EventSend(eJNIEventContextIsActionPossible(chatId, type.ToValue()))) {
            eLog.DEBUG("eSDSControl", "[SendSDS] action not allowed")
            return eSDSSendResult.FAIL_RESTRICTED
        }

        // Forwards the image by imageId from chatId to targetChatId. On success it records the
        // same analytics actions as the thumbnail SendImage.
        if (eCore.EventSend(eJNIEventImageForward(chatId, targetChatId, imageId, isSecure, _selfDestructPeriod.ToValue()))) {
            eTracker.TrackSimpleEvent(if (isSecure) eTracker.eAction.ST_CHAT_ST_IMG_SEND else eTracker.eAction.ST_CHAT_SEC_IMG_SEND)
            return eSDSSendResult.OK
        }
        else {
            return eSDSSendResult.FAIL_OTHER
        }

    }

    /**
     * Linear search over running operations. Returns null once an operation has completed or
     * failed, or if it never started.
     */
    fun OperationFind(id: Int): eOperationImageSend? {
        return operations.find { it.id == id }
    }

    /**
     * Removal uses equality; an operation not in the list leaves it unchanged.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        operations.remove(_operation)
    }

    override fun OnOperationFail(_operation: eOperation) {
        operations.remove(_operation)
    }

}
