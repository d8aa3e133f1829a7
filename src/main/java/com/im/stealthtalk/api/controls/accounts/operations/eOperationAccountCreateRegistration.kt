/*
 * Runs account registration as a state machine that starts by waiting for a phone-number approve
 * code. Requests go to the native core through eCore.EventSend, and native answers come back
 * through OnJNIEventHandle, which moves the state. Each change is broadcast as
 * eEventLobbyRegistrationStateUpdate, and some states start an entry action. Authorization-check,
 * authorization-setup and restore-info sub-operations are held one at a time in subOperation. The
 * sub-operation sees every JNI event first and reports back through OnOperationComplete or
 * OnOperationFail. For the HyperID authenticator method, a delayed Runnable polls the result by
 * resending an empty code every 3000 ms while the answer is pending.
 */
package com.im.stealthtalk.api.controls.accounts.operations

import android.graphics.Bitmap

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.accounts.enums.eAccountCreateRegistrationNativeState
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecord
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationCheck
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eApproveCodeCheckResult
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.lobby_control.enums.eRegistrationResendApproveCodeResult
import com.im.stealthtalk.api.controls.lobby_control.operations.eOperationRestoreInfoCheckEmailOnly
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventApproveCodeFromSMS
import com.im.stealthtalk.events.lobby.eEventLobbyRegistrationStateUpdate
import com.im.stealthtalk.events.lobby.eEventRegistrationApproveCodeResendResult
import com.im.stealthtalk.jni.events.account.eJNIEventAccountCreateRegisterCancelled
import com.im.stealthtalk.jni.events.account.eJNIEventAccountCreateRegisterStateUpdate
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReqAck
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.lobby.eJNIEventApproveCodeResend
import com.im.stealthtalk.jni.events.lobby.eJNIEventApproveCodeResendAck
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyPersonalInfoUpdate
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegisterApproveCode
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegisterApproveCodeAck
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.io.ByteArrayOutputStream

/**
 * Both an operation and the owner of its sub-operations, so they call back into
 * OnOperationComplete and OnOperationFail here. The constructor seeds the approve-code method,
 * action param, action ID and resend time. Later resend and register acks overwrite all four with
 * the native values.
 */
class eOperationAccountCreateRegistration(
    _owner: eOperationOwner,
    val country: eCountryRecord,
    val phoneNumber: String,
    val approveCodeMethods: List<eApproveCodeMethod>,
    _approveCodeMethod:  eApproveCodeMethod,
    approveCodeActionParam: String?,
    approveCodeActionID: Long,
    nextApproveCodeResendDT: Long
): eOperation(_owner), eOperationOwner {

    /**
     * Only entering FAIL calls OnFail, and COMPLETE calls OnComplete. The FAIL_* variants only
     * change the state and broadcast it, so the operation stays alive and can take another code or
     * retry.
     */
    enum class eState {
        OPEN,
        WAIT_PHONE_NUMBER_APPROVE_CODE,
        WAIT_PHONE_NUMBER_APPROVE_CODE_ACK,
        WAIT_AUTHORIZATION_CHECK,
        WAIT_AUTHORIZATION_CHECK_RESULT,
        WAIT_AUTHORIZATION_SETUP,
        WAIT_RESTORE_INFO_CHECK,
        WAIT_PERSONAL_INFO,
        COMPLETE,
        FAIL,
        FAIL_PHONE_NUMBER_APPROVE_CODE_RESENT,
        FAIL_PHONE_NUMBER_APPROVE_CODE_SERVICE_UNAVAILABLE,
        FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE,
        FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE_ATTEMPT,
        FAIL_PHONE_NUMBER_APPROVE_CODE_MFA_REJECTED,
        FAIL_AUTHORIZATION_CHECK_ATTEMPT,
        FAIL_AUTHORIZATION_CHECK_BRUTE_FORCE
    }

    /**
     * Written only through State(), which skips equal values and broadcasts each real change.
     */
    var state = eState.OPEN
        private set

    /**
     * Copied from the resend ack or the register ack and passed on to the UI in the resend result
     * event.
     */
    var nextApproveCodeResendDT = nextApproveCodeResendDT
        private set

    var approveCodeMethod = _approveCodeMethod
        private set

    var approveCodeActionParam = approveCodeActionParam
        private set
    var approveCodeActionID = approveCodeActionID
        private set

    /**
     * Stays 0 unless a brute-force reply carries a non-zero value. In that case the *_BRUTE_FORCE
     * state is entered instead of the *_ATTEMPT one.
     */
    var nextTryAvailableDT = 0L
        private set

    /**
     * The one running sub-operation. It is replaced when a new one starts and cleared to null when
     * it completes or fails.
     */
    private var subOperation: eOperation? = null

    /**
     * Acts only while the current sub-operation is an authorization setup. The `is` check also
     * rules out null, so calling it at any other time does nothing.
     */
    fun AuthorizationSetupReset()
    {
        if ( subOperation != null && subOperation is eOperationAuthorizationSetup) {
            ( subOperation as eOperationAuthorizationSetup ).ReturnToPasscodeSetup();
            eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_SET_BCK );
        }
    }

    override fun  Start(): Boolean {

        // The tracker event and the state change both happen before the base Start. Entering
        // WAIT_PHONE_NUMBER_APPROVE_CODE already schedules the authenticator poll when that method
        // is current.
        eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_START );

        State( eState.WAIT_PHONE_NUMBER_APPROVE_CODE )

        return super.Start()
    }

    override fun  Stop() {

        // A pending authenticator poll must not fire once the operation is stopped.
        eUtilsUiThread.RemoveCallback( hyperIdApproveCodeChecker )

        // Tells the native side that registration is cancelled, before the base class stops.
        eCore.EventSend( eJNIEventAccountCreateRegisterCancelled() )

        super.Stop()

    }

    /**
     * Only forwards the received code to UI listeners. Nothing is sent to the native side until
     * ApproveCodeApply is called.
     */
    fun  SMSApproveCodeFromReceived( _approveCode:String )
    {
        eEventRouter.Send( eEventApproveCodeFromSMS( _approveCode ) )
    }

    fun  ApproveCodeApply( _approveCode: String )
    {
        // If the send fails while the lobby waits for a connection, the state is left unchanged so
        // the same code can be applied again. Any other send failure ends in FAIL.
        if( eCore.EventSend( eJNIEventLobbyRegisterApproveCode( _approveCode ) ) )
        {
            State( eState.WAIT_PHONE_NUMBER_APPROVE_CODE_ACK );
        }
        else
        {
            if( eCore.Get().LobbyControl().LobbyState() != eLobbyState.WAIT_CONNECTION ) {
                State( eState.FAIL )
            }
        }
    }

    /**
     * Does not change the state. The outcome arrives later as event 1211 and is handled in
     * OnJNIEventApproveCodeResendAck.
     */
    fun  ApproveCodeResend()
    {
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[ApproveCodeResend]" )

        if( eCore.EventSend( eJNIEventApproveCodeResend( approveCodeMethod.ToValue()  ) ) == false )
        {
            eLog.ERROR( "eOperationAccountCreateRegistration", "[ApproveCodeResend] failed"  );
        }
    }

    /**
     * Returns true only when the method differs from the current one and the resend event was
     * sent. Passing the current method returns false and sends nothing.
     */
    fun  ApproveCodeMethodChange( _method: eApproveCodeMethod ): Boolean
    {
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[ApproveCodeMethodChange] _method/" + _method  );

        if ( approveCodeMethod != _method )
        {
            // A poll may be pending for the old authenticator method. It is removed before
            // switching, and the resend ack posts a new poll if the new method needs one.
            eUtilsUiThread.RemoveCallback( hyperIdApproveCodeChecker )

            // Assigned before the send, so the new method stays set even when the send fails and
            // false is returned.
            approveCodeMethod = _method

            if( eCore.EventSend( eJNIEventApproveCodeResend( _method.ToValue() ) ) ) {
                return true;
            } else {
                eLog.ERROR("eOperationAccountCreateRegistration", "[ApproveCodeMethodChange] failed")
            }

        }

        return false;
    }

    fun  RestoreInfoCheck()
    {
        // Throws if no restore email is set. Unlike OnStateRestoreInfoCheck, IsAvailable() is not
        // checked first.
        val email = eCore.Get().AccountControl().RestoreInfo().Email()!!

        subOperation = eOperationRestoreInfoCheckEmailOnly( this, email )

        // On success the state is left as it is. On failure the whole registration goes to FAIL
        // rather than only stopping the sub-operation.
        if( subOperation!!.Start() == false )
        {
            eLog.ERROR( "eOperationAccountCreateRegistration", "[RestoreInfoCheck] failed" );
            State( eState.FAIL )
        }

        return
    }

    fun  PersonalInfoApply(
            _firstName: String?,
            _lastName: String?,
            _avatar: Bitmap?
    )
    {
        // Stays null when no avatar is given, so the event then carries no image.
        var avatarArray: ByteArray? = null

        if ( _avatar != null ) {
            // width*height is only the starting buffer size. The stream grows if the JPEG is
            // larger; for example, a 100x100 avatar starts with a 10000-byte buffer.
            val stream = ByteArrayOutputStream( _avatar.width * _avatar.height )
            _avatar.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            avatarArray = stream.toByteArray()
        }

        val event = eJNIEventLobbyPersonalInfoUpdate();
        event.firstName = _firstName
        event.lastName = _lastName
        event.avatar = avatarArray

        // The send result is ignored and the state does not change here. Completion comes later as
        // native state COMPLETED in event 22001.
        eCore.EventSend( event )
    }

    // Events
    override fun OnJNIEventHandle( _event: eJNIEvent  ) {

        // The sub-operation gets every event first, including the types handled below, so both can
        // react to the same event.
        if ( subOperation != null )
        {
            subOperation!!.OnJNIEventHandle(_event)
        }

        // Dispatch is by the numeric event type: 1205 for the register code ack, 1211 for the
        // resend ack, 1501 for the authorization ack and 22001 for native state updates. Every
        // other type goes to the base class.
        when ( _event.type ) {
            // Register approve code ack
            1205 -> OnJNIEventRegisterApproveCodeAck(_event.Cast<eJNIEventLobbyRegisterApproveCodeAck>())

            // MFA
            1211 -> OnJNIEventApproveCodeResendAck(_event.Cast<eJNIEventApproveCodeResendAck>())

            // Authorization
            1501 -> OnJNIEventAuthorizationReqAck(_event.Cast<eJNIEventAuthReqAck>())

            // Current account
            22001 -> OnJNIEventNativeOperationStateUpdate(_event.Cast<eJNIEventAccountCreateRegisterStateUpdate>())

            // Unhandled
            else -> super.OnJNIEventHandle(_event)
        }

    }

    private fun  OnJNIEventNativeOperationStateUpdate(
        update: eJNIEventAccountCreateRegisterStateUpdate
    )
    {
        eLog.WARNING(
           "eOperationAccountCreateRegistration",
           "[OnJNIEventNativeOperationStateUpdate] guid/" + update.guid + ", state/" + eAccountCreateRegistrationNativeState.FromValue( update.state )
        );

        val nativeState = eAccountCreateRegistrationNativeState.FromValue( update.state );

        // Maps native states onto local ones. Entering WAIT_AUTHORIZATION_SETUP or
        // WAIT_AUTHORIZATION_CHECK starts the matching sub-operation through State(). Native
        // states not listed are ignored.
        when ( nativeState ) {

            eAccountCreateRegistrationNativeState.WAIT_AUTH_SETUP -> State( eState.WAIT_AUTHORIZATION_SETUP )
            eAccountCreateRegistrationNativeState.WAIT_AUTH -> State( eState.WAIT_AUTHORIZATION_CHECK )

            eAccountCreateRegistrationNativeState.WAIT_PERSONAL_INFO -> State( eState.WAIT_PERSONAL_INFO )

            // Does not change the state. It only reports a failure for the current step, with code
            // -1010 when the internet is reported available and -1000 otherwise. For example, in
            // WAIT_PHONE_NUMBER_APPROVE_CODE_ACK with the internet on, this tracks
            // ST_REG_VCODE_FAIL with -1010.
            eAccountCreateRegistrationNativeState.WAIT_CONNECTION ->
            {

                // Connection error code reported to the tracker
                val errorCode = if ( eCore.Get().ConnectivityManager().IsInternetAvailable() )
                        -1010 else
                            -1000;

                // Determine where it was
                when ( state ) {

                    eState.WAIT_PHONE_NUMBER_APPROVE_CODE,
                        eState.WAIT_PHONE_NUMBER_APPROVE_CODE_ACK -> eTracker.TrackEventFail( eTracker.eAction.ST_REG_VCODE_FAIL,
                                    errorCode  );

                    eState.WAIT_AUTHORIZATION_CHECK,
                    eState.WAIT_AUTHORIZATION_CHECK_RESULT -> eTracker.TrackEventFail( eTracker.eAction.ST_REG_PCODE_CHK_FAIL,
                        errorCode  );

                    eState.WAIT_AUTHORIZATION_SETUP -> eTracker.TrackEventFail( eTracker.eAction.ST_REG_PCODE_SET_FAIL,
                        errorCode  );

                    eState.WAIT_RESTORE_INFO_CHECK -> eTracker.TrackEventFail( eTracker.eAction.ST_REG_RINFO_CHK_FAIL,
                        errorCode  );

                    else -> {
                    }

                }

            }

            eAccountCreateRegistrationNativeState.COMPLETED -> State( eState.COMPLETE )

            else -> {}
        }

    }

    private fun  OnJNIEventApproveCodeResendAck(
        ack: eJNIEventApproveCodeResendAck
    )
    {
        // All four fields are taken from the ack before the result is read, so they update even
        // for a failed resend.
        nextApproveCodeResendDT = ack.nextApproveCodeResendDT
        approveCodeMethod = eApproveCodeMethod.FromValue( ack.approveCodeMethod )
        approveCodeActionParam = ack.approveCodeActionParam
        approveCodeActionID = ack.approveCodeActionID

        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnJNIEventApproveCodeResendAck] current/" + eTimestamp.CurrentTimestampFormatted()  );
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnJNIEventApproveCodeResendAck] nextApproveCodeResendDT/" + eTimestamp.TimestampFormattedFull(ack.nextApproveCodeResendDT)  );

        // Uses the method as just set from the ack, so an authenticator method chosen by the
        // native side also starts polling.
        if ( approveCodeMethod == eApproveCodeMethod.HYPER_ID_AUTHENTICATOR ) {
            eUtilsUiThread.PostDelayed( hyperIdApproveCodeChecker, 3000 )
        }

        // Listeners get the updated method and next resend time together with the mapped result.
        eEventRouter.Send( eEventRegistrationApproveCodeResendResult(
            eRegistrationResendApproveCodeResult.FromValue( ack.result ),
            approveCodeMethod,
            nextApproveCodeResendDT
        ) )
    }

    private fun  OnJNIEventRegisterApproveCodeAck(
        ack: eJNIEventLobbyRegisterApproveCodeAck
    )
    {
        // The stored method, action values and resend time are refreshed from every ack, whatever
        // the result.
        approveCodeMethod = eApproveCodeMethod.FromValue( ack.current2FAType )
        approveCodeActionParam = ack.authCodePoint
        approveCodeActionID = ack.actionId
        nextApproveCodeResendDT = ack.nextSendDt

        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnJNIEventRegisterApproveCodeAck] current/" + eTimestamp.CurrentTimestampFormatted()  );
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnJNIEventRegisterApproveCodeAck] nextApproveCodeResendDT/" + eTimestamp.TimestampFormattedFull(ack.nextSendDt)  );
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnJNIEventRegisterApproveCodeAck] expirationDt/" + eTimestamp.TimestampFormattedFull(ack.expirationDt)  );
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnJNIEventRegisterApproveCodeAck] nextCheckDt/" + eTimestamp.TimestampFormattedFull(ack.nextCheckDt)  );

        when ( eApproveCodeCheckResult.FromValue( ack.result ) ) {

            // The authenticator has not answered yet. The poll is scheduled again, which keeps the
            // 3000 ms polling loop going until another result arrives.
            eApproveCodeCheckResult.FAIL_BY_MFA_PENDING -> {

                eUtilsUiThread.PostDelayed( hyperIdApproveCodeChecker, 3000 )

            }

            eApproveCodeCheckResult.FAIL_BY_MFA_REJECTED -> {

                State( eState.FAIL_PHONE_NUMBER_APPROVE_CODE_MFA_REJECTED )

            }

            eApproveCodeCheckResult.FAIL_BY_SERVICE_UNAVAILABLE -> {

                State( eState.FAIL_PHONE_NUMBER_APPROVE_CODE_SERVICE_UNAVAILABLE )

            }
            // The native side has replaced and resent the code. Polling restarts only if the
            // current method is the authenticator.
            eApproveCodeCheckResult.FAIL_BY_CODE_CHANGED_AND_RESENT -> {

                State( eState.FAIL_PHONE_NUMBER_APPROVE_CODE_RESENT )

                if ( approveCodeMethod == eApproveCodeMethod.HYPER_ID_AUTHENTICATOR ) {
                    eUtilsUiThread.PostDelayed( hyperIdApproveCodeChecker, 3000 )
                }

            }

            eApproveCodeCheckResult.FAIL_BY_ANTI_BRUTE_FORCE -> {

                // Cleared first so an ack without a lockout time does not leave an older value
                // behind.
                nextTryAvailableDT = 0

                // A non-zero time means tries are blocked until then, which gives BRUTE_FORCE. A
                // zero time means only this attempt failed, which gives BRUTE_FORCE_ATTEMPT.
                if( ack.nextTryAvailableDT != 0L )
                {
                    nextTryAvailableDT = ack.nextTryAvailableDT;
                    State( eState.FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE );
                }
                else
                {
                    State( eState.FAIL_PHONE_NUMBER_APPROVE_CODE_BRUTE_FORCE_ATTEMPT );
                }

                // Tracks the raw ack result code, not a mapped value.
                eTracker.TrackEventFail( eTracker.eAction.ST_REG_VCODE_FAIL,  ack.result );

            }

            // Stops polling and does not change the state. The next state comes from a native
            // state update.
            eApproveCodeCheckResult.SUCCESS -> {
                eUtilsUiThread.RemoveCallback( hyperIdApproveCodeChecker )
                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_VCODE_DONE );
            }

            else -> {}
        }

    }

    private fun  OnJNIEventAuthorizationReqAck(
        ack: eJNIEventAuthReqAck
    )
    {
        // Authorized acks and other error codes are ignored here. Unlike the approve-code path,
        // nextTryAvailableDT is not cleared when the ack carries 0, so it keeps any earlier value.
        if ( ack.isAuthorized == false )
        {
            when (eBruteForceResult.FromValue( ack.errorCode )) {

                eBruteForceResult.FAIL, eBruteForceResult.FAIL_NOT_ALLOWED -> {

                    if( ack.nextTryAvailableDT != 0L )
                    {
                        nextTryAvailableDT = ack.nextTryAvailableDT;
                        State( eState.FAIL_AUTHORIZATION_CHECK_BRUTE_FORCE );
                    }
                    else
                    {
                        State( eState.FAIL_AUTHORIZATION_CHECK_ATTEMPT );
                    }

                }

                else -> {}

            }
        }

    }

    /**
     * The equality guard prevents repeated broadcasts and keeps entry actions from running again.
     * Entry actions that call State() with the state just set therefore return at once.
     */
    private fun  State( _state: eState )
    {
        if ( state == _state ) {
            return;
        }

        eLog.WARNING( "eOperationAccountCreateRegistration", "[State] " + state + " => " + _state );

        state = _state;
        // The broadcast happens before the entry action, so listeners see the new state before any
        // sub-operation for it has started.
        eEventRouter.Send( eEventLobbyRegistrationStateUpdate() );

        when ( state ) {
            eState.WAIT_PHONE_NUMBER_APPROVE_CODE -> OnStateWaitApproveCode()
            eState.WAIT_AUTHORIZATION_CHECK -> OnStateAuthCheck()
            eState.WAIT_AUTHORIZATION_SETUP -> OnStateAuthSet()

            eState.WAIT_RESTORE_INFO_CHECK,
            eState.WAIT_AUTHORIZATION_CHECK_RESULT -> OnStateRestoreInfoCheck()
            eState.COMPLETE -> {

                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_DONE );

                OnComplete()
            }
            eState.FAIL -> OnFail()

            else -> {}
        }
    }

    /**
     * Starts polling when the authenticator is the current method. Other methods wait for
     * ApproveCodeApply.
     */
    private fun  OnStateWaitApproveCode()
    {
        if ( approveCodeMethod == eApproveCodeMethod.HYPER_ID_AUTHENTICATOR ) {
            eUtilsUiThread.PostDelayed( hyperIdApproveCodeChecker, 3000 )
        }
    }

    private fun  OnStateAuthCheck()
    {
        // Uses the authorization method currently set in AuthControl.
        subOperation = eOperationAuthorizationCheck( this, eCore.Get().AuthControl().CurrentMethod() )

        // State is already WAIT_AUTHORIZATION_CHECK here, so the State call below returns at the
        // guard. On a failed start the sub-operation is stopped, but the field still holds it and
        // the state stays the same.
        if ( subOperation!!.Start() )
        {
            eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_CHK_START );

            State( eState.WAIT_AUTHORIZATION_CHECK )
        }
        else
        {
            subOperation!!.Stop()
        }
    }

    private fun  OnStateAuthSet()
    {
        // On a failed start it is stopped and stays referenced, and the state remains
        // WAIT_AUTHORIZATION_SETUP.
        subOperation = eOperationAuthorizationSetup( this )

        if ( subOperation!!.Start() == false )
        {
            subOperation!!.Stop()
        }
        else
        {
            eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_SET_START );

            State( eState.WAIT_AUTHORIZATION_SETUP )
        }
    }

    private fun  OnStateRestoreInfoCheck()
    {
        // Check restore info - is it availble or not
        if( eCore.Get().AccountControl().RestoreInfo().IsAvailable() )
        {
            // Reached only when IsAvailable() is true, and the code relies on that meaning an
            // email is present.
            val email = eCore.Get().AccountControl().RestoreInfo().Email()!!

            subOperation = eOperationRestoreInfoCheckEmailOnly( this, email )

            if( subOperation!!.Start() == false )
            {
                subOperation!!.Stop()
            }
            else
            {
                State( eState.WAIT_RESTORE_INFO_CHECK )
                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_RINFO_CHK_START );
            }
        }
        else
        {
            // Registration cannot continue without restore info, so the whole operation fails.
            eLog.ERROR( "eOperationAccountCreateRegistration", "[Registration] Restore info not setup" )

            State( eState.FAIL )
        }
    }

    // Polls the HyperID authenticator result by sending an empty approve code
    private val hyperIdApproveCodeChecker = Runnable {
        // One shared Runnable instance is used, so each RemoveCallback cancels whatever poll of it
        // is pending.
        OnHyperIdApproveCodeCheck()
    }

    private fun  OnHyperIdApproveCodeCheck() {

        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnHyperIdApproveCodeCheck] " )

        // Sends the same event as ApproveCodeApply with an empty code and handles a failed send
        // the same way. If the send fails while waiting for a connection, polling stops until it
        // is posted again.
        if( eCore.EventSend( eJNIEventLobbyRegisterApproveCode( "" ) ) )
        {
            State( eState.WAIT_PHONE_NUMBER_APPROVE_CODE_ACK );
        }
        else
        {
            if( eCore.Get().LobbyControl().LobbyState() != eLobbyState.WAIT_CONNECTION ) {
                State( eState.FAIL )
            }
        }

    }

    // Suboperations
    override fun  OnOperationComplete( _operation: eOperation )
    {
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnOperationComplete] operation/" + _operation.javaClass.simpleName + " state/" + state )

        // Branches on the held subOperation, not on the _operation argument.
        when ( subOperation ) {
            is eOperationRestoreInfoCheckEmailOnly -> {

                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_RINFO_CHK_DONE );

                // After a successful restore-info check, authorization setup is started right
                // away.
                subOperation = eOperationAuthorizationSetup( this )

                if ( subOperation!!.Start() == false )
                {
                    subOperation!!.Stop()
                }
                else
                {
                    eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_SET_START );

                    State( eState.WAIT_AUTHORIZATION_SETUP )
                }
            }

            is eOperationAuthorizationCheck -> {

                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_CHK_DONE );

                // Clearing the field makes HasOperation() return false until the next
                // sub-operation starts.
                subOperation = null
            }

            is eOperationAuthorizationSetup -> {

                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_SET_DONE );

                subOperation = null;
            }

            else -> {
                subOperation = null
            }

        }
    }

    override fun  OnOperationFail( _operation: eOperation )
    {
        // A failed sub-operation does not change this operation's state. Only the tracker is told,
        // and only for the check and restore-info kinds.
        eLog.DEBUG( "eOperationAccountCreateRegistration", "[OnOperationFail] operation fail/" + _operation.javaClass.simpleName + " state/" + state )

        when ( subOperation )
        {
            is eOperationAuthorizationCheck -> {
                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_PCODE_CHK_FAIL )
            }

            is eOperationRestoreInfoCheckEmailOnly -> {
                eTracker.TrackSimpleEvent( eTracker.eAction.ST_REG_RINFO_CHK_FAIL )
            }
        }

        // Cleared for every kind, including authorization setup, which tracks nothing on failure.
        subOperation = null
    }

    fun  HasOperation(): Boolean {
        return subOperation != null;
    }

    /**
     * Throws when no sub-operation is held. Call HasOperation() first.
     */
    fun  Operation(): eOperation {
        return subOperation!!
    }

    companion object
}
