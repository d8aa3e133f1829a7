/*
 * Part of the native core stand-in (see NativeCoreStandIn): the server's calls. It keeps each call (its id, whether it
 * is secure, who started it) with its participants and whether it rings or is established, and the voice mute of this
 * device. The app's requests (call out, accept, stop, add a participant, mute) and the partners' own doings, which a
 * test calls (answering, calling in, hanging up), are answered with the call events the core sends.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.jni.events.call.eJNICallParticipant;
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveParticipantAdd;
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveParticipantRemove;
import com.im.stealthtalk.jni.events.call.eJNIEventCallActiveUserAttach;
import com.im.stealthtalk.jni.events.call.eJNIEventCallEstablished;
import com.im.stealthtalk.jni.events.call.eJNIEventCallInAccept;
import com.im.stealthtalk.jni.events.call.eJNIEventCallInStarted;
import com.im.stealthtalk.jni.events.call.eJNIEventCallOutStart;
import com.im.stealthtalk.jni.events.call.eJNIEventCallOutStarted;
import com.im.stealthtalk.jni.events.call.eJNIEventCallStop;
import com.im.stealthtalk.jni.events.call.eJNIEventCallStopped;
import com.im.stealthtalk.jni.events.context.eJNIEventContextNotificationMissedCall;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaVoiceMuteSwitch;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaVoiceMuteSwitched;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class CallStandIn {
    /** eCallEndReason values: this side ended it, the partner did. */
    private static final int BY_ME = 0, BY_PARTNER = 1;

    static final class Call {
        int id;
        boolean secure;
        boolean incoming;
        boolean established;
        /** The other users in the call; those still called (added, not yet answered) are in [attaching]. */
        final List<NativeCoreStandIn.Account> participants = new ArrayList<>();
        final List<NativeCoreStandIn.Account> attaching = new ArrayList<>();
    }

    private static final List<Call> calls = new ArrayList<>();
    private static int nextId = 1;

    private CallStandIn() {
    }

    /** Handles the call and voice requests; false when the event isn't one. */
    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_CALL_OUT_START:
                OutStart((eJNIEventCallOutStart) event);
                return true;
            case eJNIEvent.TYPE_CALL_IN_ACCEPT:
                Accept(((eJNIEventCallInAccept) event).getCallId());
                return true;
            case eJNIEvent.TYPE_CALL_STOP:
                Stop(((eJNIEventCallStop) event).getCallId());
                return true;
            case eJNIEvent.TYPE_CALL_ACTIVE_USER_ATTACH:
                Attach((eJNIEventCallActiveUserAttach) event);
                return true;
            case eJNIEvent.TYPE_MEDIA_VOICE_MUTE_SWITCH: {
                eJNIEventMediaVoiceMuteSwitched muted = new eJNIEventMediaVoiceMuteSwitched();
                muted.on = ((eJNIEventMediaVoiceMuteSwitch) event).getOn();
                NativeCoreStandIn.Report(muted);
                return true;
            }
            default:
                return false;
        }
    }

    /** This account calls a partner: the call is set up with them and rings on their side. */
    private static void OutStart(eJNIEventCallOutStart request) {
        AddressBookStandIn.Record record = AddressBookStandIn.ByUser(request.getUidTRI());
        Call call;
        synchronized (NativeCoreStandIn.class) {
            call = New(record.user, request.isProtected(), false);
        }
        eJNIEventCallOutStarted started = new eJNIEventCallOutStarted();
        started.setCallId(call.id);
        started.setSecure(call.secure);
        started.setParticipants(Participants(call));
        NativeCoreStandIn.Report(started);
    }

    /** This account answers a call in: it is established. */
    private static void Accept(int callId) {
        synchronized (NativeCoreStandIn.class) {
            Call call = Find(callId);
            if (call == null) return;
            call.established = true;
        }
        NativeCoreStandIn.Report(Established(callId));
    }

    /** This account hangs up (or rejects a call in): the call ends for everyone in it. */
    private static void Stop(int callId) {
        synchronized (NativeCoreStandIn.class) {
            if (!calls.remove(Find(callId))) return;
        }
        NativeCoreStandIn.Report(Stopped(callId, BY_ME));
    }

    /** This account adds a partner to its call: they are called, and show as joining until they answer. */
    private static void Attach(eJNIEventCallActiveUserAttach request) {
        NativeCoreStandIn.Account user = AddressBookStandIn.ByUser(request.getUidTRI()).user;
        synchronized (NativeCoreStandIn.class) {
            Call call = Find(request.getCallId());
            if (call == null) return;
            call.participants.add(user);
            call.attaching.add(user);
        }
        NativeCoreStandIn.Report(ParticipantAdd(user, true));
    }

    /** A test's own call: the user with [phoneNumber] calls this account, the call rings here. */
    public static void CallIn(String phoneNumber, boolean secure) {
        Call call;
        synchronized (NativeCoreStandIn.class) {
            call = New(User(phoneNumber), secure, true);
        }
        eJNIEventCallInStarted started = new eJNIEventCallInStarted();
        started.setCallId(call.id);
        started.setSecure(secure);
        started.setParticipants(Participants(call));
        NativeCoreStandIn.Report(started);
    }

    /** A test's own call: the user with [phoneNumber] answers this account's call (or joins it when added). */
    public static void Answer(String phoneNumber) {
        NativeCoreStandIn.Account user = User(phoneNumber);
        Call call;
        boolean joins;
        synchronized (NativeCoreStandIn.class) {
            call = With(user);
            joins = call.attaching.remove(user);
            call.established = true;
        }
        NativeCoreStandIn.Report(joins ? ParticipantAdd(user, false) : Established(call.id));
    }

    /**
     * A test's own call: the user with [phoneNumber] hangs up. A call with others in it goes on without them; else it
     * ends, and a call in that rang unanswered is left as a missed call.
     */
    public static void HangUp(String phoneNumber) {
        NativeCoreStandIn.Account user = User(phoneNumber);
        Call call;
        boolean ends;
        synchronized (NativeCoreStandIn.class) {
            call = With(user);
            call.participants.remove(user);
            call.attaching.remove(user);
            ends = call.participants.isEmpty();
            if (ends) calls.remove(call);
        }
        if (!ends) {
            eJNIEventCallActiveParticipantRemove removed = new eJNIEventCallActiveParticipantRemove();
            removed.setUidTRI(user.uidTRI);
            NativeCoreStandIn.Report(removed);
            return;
        }
        NativeCoreStandIn.Report(Stopped(call.id, BY_PARTNER));
        if (call.incoming && !call.established) {
            eJNIEventContextNotificationMissedCall missed = new eJNIEventContextNotificationMissedCall();
            missed.setUidTRI(user.uidTRI);
            missed.setFirstName(user.firstName);
            missed.setLastName(user.lastName);
            NativeCoreStandIn.Report(missed);
        }
    }

    private static Call New(NativeCoreStandIn.Account partner, boolean secure, boolean incoming) {
        Call call = new Call();
        call.id = nextId++;
        call.secure = secure;
        call.incoming = incoming;
        call.participants.add(partner);
        calls.add(call);
        return call;
    }

    private static Call Find(int callId) {
        for (Call call : calls) if (call.id == callId) return call;
        return null;
    }

    private static Call With(NativeCoreStandIn.Account user) {
        for (Call call : calls) if (call.participants.contains(user)) return call;
        throw new IllegalStateException(user.phoneNumber + " is in no call");
    }

    private static NativeCoreStandIn.Account User(String phoneNumber) {
        return NativeCoreStandIn.ServerUser(NativeCoreStandIn.ServerNumber(phoneNumber));
    }

    private static ArrayList<eJNICallParticipant> Participants(Call call) {
        ArrayList<eJNICallParticipant> list = new ArrayList<>();
        for (NativeCoreStandIn.Account user : call.participants) {
            eJNICallParticipant participant = new eJNICallParticipant();
            participant.setUidTRI(user.uidTRI);
            participant.setFirstName(user.firstName);
            participant.setLastName(user.lastName);
            participant.setAuthorized(true);
            list.add(participant);
        }
        return list;
    }

    private static eJNIEvent Established(int callId) {
        eJNIEventCallEstablished established = new eJNIEventCallEstablished();
        established.setCallId(callId);
        return established;
    }

    private static eJNIEvent Stopped(int callId, int cause) {
        eJNIEventCallStopped stopped = new eJNIEventCallStopped();
        stopped.setCallId(callId);
        stopped.setCause(cause);
        return stopped;
    }

    /** The participant-added event; its fields have no setters for the app, so they are filled as the core fills them, by name. */
    private static eJNIEvent ParticipantAdd(NativeCoreStandIn.Account user, boolean attaching) {
        eJNIEventCallActiveParticipantAdd add = new eJNIEventCallActiveParticipantAdd();
        try {
            for (Object[] value : new Object[][] {{"uidTRI", user.uidTRI}, {"firstName", user.firstName}, {"lastName", user.lastName},
                    {"isAuthorized", true}, {"isAttaching", attaching}}) {
                Field field = eJNIEventCallActiveParticipantAdd.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(add, value[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return add;
    }
}
