/*
 * Sends one image with an optional caption to the recipient and completes when that send ends.
 * Process starts the image send through the SDS control and keeps its operation id. Image send
 * state events with that id are watched, and a complete or failed state posts OnComplete. A
 * failure is not reported as a fail: both an invalid start id and a failed send end the operation
 * through OnComplete.
 */
package com.im.stealthtalk.api.controls.share.sub_operations

import android.net.Uri
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.sds_control.operations.eOperationImageSend
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventOperationImageSendStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId

class eSubOperationShareImage(
    _owner: eOperationOwner,
    _recipientUidTRI: Int,
    _isSecure: Boolean,
    _selfDestructPeriod: eSelfDestructPeriod,
    private val imageUri: Uri,
    private val caption: String?
): eSubOperationShare(_owner, _recipientUidTRI, _isSecure, _selfDestructPeriod) {

    /**
     * Id of the image send started in Process, used to match state events; it is INVALID_ID until
     * then.
     */
    private var imageSendOperationId = Int.INVALID_ID

    // -------------------------------------------------------------------------------------------
    // API
    // -------------------------------------------------------------------------------------------

    override fun Start(): Boolean {
        if (super.Start()) {
            eUtilsUiThread.Post { Process() }
            return true
        }
        return false
    }

    // -------------------------------------------------------------------------------------------
    // pname - process
    // -------------------------------------------------------------------------------------------

    private fun Process() {
        eLog.DEBUG(TAG, "[Process]")

        // The caption travels with the image in the same send rather than as a separate message.
        this.imageSendOperationId = eCore.Get().SDSControl().SendImage(
            recipientUidTRI,
            isSecure,
            selfDestructPeriod,
            imageUri,
            caption
        )

        // No send was started, so no state event will arrive; completion is posted after 10 ms so
        // the operation does not stay open.
        if (this.imageSendOperationId.IsNotValidId()) {
            eLog.DEBUG(TAG, "[Process] failed")
            eUtilsUiThread.PostDelayed({
                OnComplete()
            }, 10L)
        }
    }

    // -------------------------------------------------------------------------------------------
    // pname - event handler
    // -------------------------------------------------------------------------------------------

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Event ID 5000 is cast to the image send state update; all other events go to the
            // base handler.
            5000 -> {
                OnOperationImageSendStateUpdate(_event.Cast())
            }

            else -> {
                super.OnEvent(_event)
            }
        }
    }

    private fun OnOperationImageSendStateUpdate(_event: eEventOperationImageSendStateUpdate) {
        // State events for every image send arrive here; only the one started by this
        // sub-operation is acted on.
        if (_event.operationId == imageSendOperationId) {

            eLog.DEBUG(TAG, "[OnOperationImageSendStateUpdate] imageSendOperationId/${imageSendOperationId}")

            when (_event.state) {
                // Only these end states finish the operation; intermediate states are ignored.
                eOperationImageSend.eState.S_COMPLETE,
                eOperationImageSend.eState.S_FAIL -> {
                    eUtilsUiThread.PostDelayed({
                        OnComplete()
                    }, 10L)
                }

                else -> {}
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // PRIVATE - static field
    // -------------------------------------------------------------------------------------------

    companion object {
        private const val TAG = "eSubOperationShareImage"
    }
}
