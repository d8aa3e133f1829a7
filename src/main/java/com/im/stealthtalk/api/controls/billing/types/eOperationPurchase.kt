/*
 * Drives one in-app purchase through server validation and then consumption with Play Billing, as
 * a state machine run by State. Start posts the first transition. The server step sends a purchase
 * check event and waits for a JNI result with the same id, and lobby reconnection events resend
 * it. On server success the purchase token is consumed with consumeAsync, and the response is kept
 * in consumeResult until it is judged. Temporary failures on either side retry after one second;
 * other failures end in S_FAIL_SERVER or S_FAIL_GOOGLE, both of which call OnFail.
 */
package com.im.stealthtalk.api.controls.billing.types

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.im.stealthtalk.api.controls.billing.enums.ePurchaseVerificationResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.lobby.eEventLobbyStateUpdate
import com.im.stealthtalk.jni.events.billing.eJNIEventPurchaseCheck
import com.im.stealthtalk.jni.events.billing.eJNIEventPurchaseCheckResult
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.eUtilsUiThread

/**
 * id is matched against requestId in check results. purchaseToken is both sent to the server and
 * used to consume. Only the first entry of productIds is sent, so the list must not be empty.
 */
class eOperationPurchase constructor(_owner: eOperationOwner, val id: Int, val productIds: ArrayList<String>, val purchaseToken: String, private val billingClient: BillingClient) :
    eOperation(_owner) {

    //states
    private var state: eState = eState.S_OPEN
    /**
     * Set by the consume listener just before the move to S_GOOGLE_CONSUME_RESULT_VALIDATE, and
     * read only in that step.
     */
    private var consumeResult: BillingResult? = null

    /**
     * Only the states handled in State run code on entry. S_OPEN and the two wait states just
     * record progress until an event moves them on.
     */
    enum class eState() {
        S_OPEN,
        S_SERVER_VALIDATION_START, //performs opening initiation
        S_SERVER_VALIDATION_WAIT, //server jni event wait
        S_GOOGLE_CONSUME_START, //initiates completing transaction
        S_GOOGLE_CONSUME_WAIT, //google event wait
        S_GOOGLE_CONSUME_RESULT_VALIDATE, //validation of consume result
        S_COMPLETE,
        S_FAIL_SERVER,
        S_FAIL_GOOGLE,
    }

    /**
     * The first transition is posted rather than made directly, so it runs after Start has
     * returned true.
     */
    override fun Start(): Boolean {
        if (super.Start()) {
            eUtilsUiThread.Post {
                State(eState.S_SERVER_VALIDATION_START)
            }

            return true
        }

        return false
    }

    @Override
    override fun OnEvent(_event: eEvent) {
        // 100: lobby state update event
        if (_event.ID() == 100) {
            OnEventLobbyStateUpdate((_event.Cast() as eEventLobbyStateUpdate))
        } else {
            super.OnEvent(_event)
        }
    }

    @Override
    override fun OnJNIEventHandle(_event: eJNIEvent) {

        // 6001: purchase check result event
        if (_event.type == 6001) {
            // Results are routed here by type only; the request id is matched in
            // OnJNIEventPurchaseResult.
            OnJNIEventPurchaseResult((_event.Cast() as eJNIEventPurchaseCheckResult))
        } else {
            super.OnJNIEventHandle(_event)
        }
    }

    private fun State(_state: eState) {
        eLog.DEBUG(
            eOperationPurchase::class.java.simpleName,
            "[State] " + state + " => " + _state
        )

        // A request for the current state is logged and ignored, which is why every retry first
        // leaves a wait or validate state. S_SERVER_VALIDATION_START is entered at once, but its
        // work is posted until the context can work.
        if (state != _state) {
            state = _state
            when (state) {
                eState.S_SERVER_VALIDATION_START -> {
                    eUtilsUiThread.PostWhenContextCanWork {
                        OnStateStarting()
                    }
                }
                eState.S_GOOGLE_CONSUME_START -> {
                    OnStateGoogleConsumeStart()
                }
                eState.S_GOOGLE_CONSUME_RESULT_VALIDATE -> {
                    OnStateGoogleConsumeResultValidate()
                }
                eState.S_COMPLETE -> {
                    OnComplete()
                }
                eState.S_FAIL_SERVER, eState.S_FAIL_GOOGLE -> {
                    OnFail()
                }
                else -> {}
            }
        }
    }


    private fun OnStateStarting() {
        eLog.DEBUG(eOperationPurchase::class.java.simpleName, "[OnStateStarting][" + id + "]")

        // The check is sent only while the lobby is online. If the lobby is offline or the send
        // fails, the state stays S_SERVER_VALIDATION_START, and the next CONNECTION_ESTABLISHED
        // event calls this method again.
        if (eCore.Get().LobbyControl().IsOnline()) {
            if (eCore.EventSend(eJNIEventPurchaseCheck(id, productIds[0], purchaseToken))) {
                State(eState.S_SERVER_VALIDATION_WAIT)
            } else {
                eLog.ERROR(
                    eOperationPurchase::class.java.simpleName,
                    "[ServerPurchaseValidate][" + id + "] fail send server request - wait server connection"
                )
            }
        }
    }

    private fun OnEventLobbyStateUpdate(_event: eEventLobbyStateUpdate) {
        if (_event.state === eLobbyState.CONNECTION_ESTABLISHED) {
            // In S_SERVER_VALIDATION_START the send is retried directly, because State would
            // ignore a request for the same state. In S_SERVER_VALIDATION_WAIT the request sent
            // before the reconnect is treated as lost, and the move back to START sends it again.
            if (this.state == eState.S_SERVER_VALIDATION_START) {
                OnStateStarting()
            } else if (this.state == eState.S_SERVER_VALIDATION_WAIT) {
                State(eState.S_SERVER_VALIDATION_START)
            }
        }
    }

    private fun OnJNIEventPurchaseResult(_event: eJNIEventPurchaseCheckResult) {
        eLog.DEBUG(
            eOperationPurchase::class.java.simpleName,
            "[OnJNIEventPurchaseResult][" + id + "] requestId/" + _event.requestId
        )

        // Results for other operations are ignored without a log. A matching result outside
        // S_SERVER_VALIDATION_WAIT, such as a late duplicate, is only logged.
        if (id == _event.requestId) {
            if (state == eState.S_SERVER_VALIDATION_WAIT) {
                eLog.DEBUG(
                    eOperationPurchase::class.java.simpleName,
                    "[OnJNIEventPurchaseResult][" + id + "] result/" + _event.result
                )

                // An unknown result code makes FromValue throw here.
                val result = ePurchaseVerificationResult.FromValue(_event.result)
                when (result) {
                    ePurchaseVerificationResult.SUCCESS -> {
                        State(eState.S_GOOGLE_CONSUME_START)
                    }
                    ePurchaseVerificationResult.FAIL_BY_SERVICE_TEMPORARY_NOT_VALID -> {
                        PurchaseQueryAgain()
                    }
                    ePurchaseVerificationResult.FAIL_BY_PURCHASE_ALREADY_USED_BY_ANOTHER_USER, ePurchaseVerificationResult.FAIL_BY_PURCHASE_NOT_VALID -> {
                        PurchaseCheckError(result)
                    }
                    else -> {}
                }
            } else {
                eLog.ERROR(
                    eOperationPurchase::class.java.simpleName,
                    "[OnJNIEventPurchaseResult][" + id + "] wrong state"
                )
            }
        }
    }

    private fun OnStateGoogleConsumeStart() {
        eLog.DEBUG(
            eOperationPurchase::class.java.simpleName,
            "[PurchaseConsume][" + id + "]"
        )

        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        // The wait state is set before consumeAsync, so the listener's state check passes even if
        // the response arrives at once.
        State(eState.S_GOOGLE_CONSUME_WAIT)

        val consumeListener: ConsumeResponseListener =
            ConsumeResponseListener { _billingResult, _purchaseToken ->
                if (this.purchaseToken == _purchaseToken) {
                    if (this@eOperationPurchase.state == eState.S_GOOGLE_CONSUME_WAIT) {
                        this@eOperationPurchase.consumeResult = _billingResult
                        State(eState.S_GOOGLE_CONSUME_RESULT_VALIDATE)
                    } else {
                        eLog.ERROR(
                            eOperationPurchase::class.java.simpleName,
                            "[onConsumeResponse][" + id + "] wrong state/" + this@eOperationPurchase.state
                        )
                    }
                } else {
                    eLog.ERROR(
                        eOperationPurchase::class.java.simpleName,
                        "[onConsumeResponse][" + id + "] wrong token"
                    )
                }
            }

        billingClient.consumeAsync(params, consumeListener)
    }

    private fun OnStateGoogleConsumeResultValidate() {
        eLog.DEBUG(
            eOperationPurchase::class.java.simpleName,
            "[OnStateGoogleConsumeResultValidate][" + id + "]"
        )

        // SERVICE_TIMEOUT, for example, takes the retry branch: after 1000 ms the state moves from
        // S_GOOGLE_CONSUME_RESULT_VALIDATE to S_GOOGLE_CONSUME_START, which issues a fresh
        // consumeAsync. A null consumeResult matches no code and ends in S_FAIL_GOOGLE.
        if (consumeResult != null && consumeResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
            State(eState.S_COMPLETE)
        } else if (consumeResult?.responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
            || consumeResult?.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
            || consumeResult?.responseCode == BillingClient.BillingResponseCode.ERROR
            || consumeResult?.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
        ) {
            eUtilsUiThread.PostDelayed({
                State(eState.S_GOOGLE_CONSUME_START)
            }, 1000L)
        } else {
            eLog.ERROR(
                eOperationPurchase::class.java.simpleName,
                "[OnStateGoogleConsumeResultValidate][" + id + "] non recoverable error/" + consumeResult?.responseCode
            )
            State(eState.S_FAIL_GOOGLE)
        }
    }

    private fun PurchaseQueryAgain() {
        eLog.DEBUG(
            eOperationPurchase::class.java.simpleName,
            "[PurchaseQueryAgain][" + id + "]"
        )

        // The state is S_SERVER_VALIDATION_WAIT when this runs, so the move back to START after
        // 1000 ms is a real transition and sends the check again.
        eUtilsUiThread.PostDelayed({
            State(eState.S_SERVER_VALIDATION_START)
        }, 1000L)
    }

    private fun PurchaseCheckError(_result: ePurchaseVerificationResult) {
        eLog.DEBUG(
            eOperationPurchase::class.java.simpleName,
            "[PurchaseCheckError][" + id + "] _result/" + _result
        )
        // Both permanent server verdicts end the same way; the specific result is only logged.
        State(eState.S_FAIL_SERVER)
    }

    companion object
}
