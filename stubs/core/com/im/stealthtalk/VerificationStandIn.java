/*
 * Part of the native core stand-in (see NativeCoreStandIn): the core's contact verification and the server's
 * verification sessions. It keeps each user's key pair (what a QR code or a verification call carries), the
 * verification levels of this account's contacts per method, and the one session under way (by call, in person or by
 * QR; outgoing or started by the partner; in person, with the Bluetooth service both phones use). Both sides must
 * confirm before a method counts; the partner's side is a test's own call, as is a request the partner starts.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.api.controls.verification_control.types.in_person.types.eVerificationInfo;
import com.im.stealthtalk.api.controls.verification_control.types.qr.types.eQRVerificationInfo;
import com.im.stealthtalk.jni.events.address_book.eJNIEventABCreatePhoneContact;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationClosed;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationComplete;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationCompleted;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationCompletedByPartner;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationDrop;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationEstablished;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationInStarted;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationOutStart;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationOutStarted;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationQRAccepted;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationQRRecognized;
import com.im.stealthtalk.jni.events.verification.eJNIEventVerificationQRYoursAccepted;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class VerificationStandIn {
    /** eVerificationType values. */
    static final int NOT_VERIFIED = 0, BY_CALL = 1, IN_PERSON = 2, BY_QR = 3;
    /** eVerificationResult codes a session closes with. */
    private static final int REJECTED_BY_PARTNER = 3, REJECTED_BY_USER = 4, CLOSED_BY_PARTNER = 5, CLOSED_BY_USER = 6;
    /** eVerificationStartResult codes. */
    private static final int START_SUCCESS = 0, START_TO_INVALID = -2;

    /** The session under way. */
    private static final class Session {
        int id;
        int type;
        int partner = -1;
        boolean incoming;
        boolean established;
        /** Each side's answer: null until given. */
        Boolean mine;
        Boolean partners;
        /** QR: whose code each side has scanned. */
        boolean scannedByMe;
        boolean scannedByPartner;
        /** In person: the Bluetooth service both phones use. */
        String bluetoothServiceUUID;
    }

    /** Each user's key pair, by uidTRI: signaling and media public keys. */
    private static final Map<Integer, String[]> keys = new HashMap<>();
    /** The methods each contact (by uidTRI) is verified by. */
    private static final Map<Integer, Set<Integer>> levels = new HashMap<>();
    private static Session session;
    private static int nextId = 1;

    private VerificationStandIn() {
    }

    /** Handles the verification requests; false when the event isn't one. */
    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_VERIFICATION_OUT_START:
                OutStart((eJNIEventVerificationOutStart) event);
                return true;
            case eJNIEvent.TYPE_VERIFICATION_IN_ACCEPT:
                Establish();
                return true;
            case eJNIEvent.TYPE_VERIFICATION_REJECT:
                Closed(REJECTED_BY_USER);
                return true;
            case eJNIEvent.TYPE_VERIFICATION_CLOSE:
                Closed(CLOSED_BY_USER);
                return true;
            case eJNIEvent.TYPE_VERIFICATION_COMPLETE:
                Complete(((eJNIEventVerificationComplete) event).getSuccess());
                return true;
            case eJNIEvent.TYPE_VERIFICATION_QR_RECOGNIZED:
                QRRecognized((eJNIEventVerificationQRRecognized) event);
                return true;
            case eJNIEvent.TYPE_VERIFICATION_DROP:
                Drop((eJNIEventVerificationDrop) event);
                return true;
            default:
                return false;
        }
    }

    /** The verification type a contact's record shows: in person (or QR) over call, else not verified. */
    static int Level(int uidTRI) {
        synchronized (NativeCoreStandIn.class) {
            Set<Integer> methods = levels.get(uidTRI);
            if (methods == null || methods.isEmpty()) return NOT_VERIFIED;
            if (methods.contains(IN_PERSON)) return IN_PERSON;
            if (methods.contains(BY_QR)) return BY_QR;
            return BY_CALL;
        }
    }

    /** A test's own call, before start: the user with [phoneNumber] was verified by [type] earlier. */
    public static void Verified(String phoneNumber, int type) {
        synchronized (NativeCoreStandIn.class) {
            levels.computeIfAbsent(User(phoneNumber).uidTRI, k -> new HashSet<>()).add(type);
        }
    }

    /** A test's own call: the text of the QR code that the app of the user with [phoneNumber] shows (their number and keys). */
    public static String QRCode(String phoneNumber) {
        synchronized (NativeCoreStandIn.class) {
            NativeCoreStandIn.Account user = User(phoneNumber);
            String[] pair = Keys(user.uidTRI);
            return new eQRVerificationInfo(user.uidTRI, user.phoneNumber, pair[0], pair[1]).Serialize();
        }
    }

    /** A test's own call: the user with [phoneNumber] starts a verification of [type] with this account. */
    public static void Request(String phoneNumber, int type) {
        NativeCoreStandIn.Account user = User(phoneNumber);
        eJNIEventVerificationInStarted started = new eJNIEventVerificationInStarted();
        synchronized (NativeCoreStandIn.class) {
            if (session != null) return;
            session = new Session();
            session.id = nextId++;
            session.type = type;
            session.partner = user.uidTRI;
            session.incoming = true;
            started.setVerificationId(session.id);
            started.setVerificationType(type);
            started.setUidTRI(user.uidTRI);
            if (type == IN_PERSON) started.setBluetoothServiceUUID(session.bluetoothServiceUUID = UUID.randomUUID().toString());
        }
        NativeCoreStandIn.Report(started);
    }

    /** A test's own call: the partner answers the call of this account's outgoing verification. */
    public static void PartnerJoin() {
        Establish();
    }

    /** A test's own call: the partner confirms ([success]) or declines the session, or scans this account's QR code. */
    public static void PartnerComplete(boolean success) {
        eJNIEvent answer = null;
        synchronized (NativeCoreStandIn.class) {
            if (session == null || !session.established || session.partners != null) return;
            session.partners = success;
            if (session.type == BY_QR) {
                session.scannedByPartner = true;
                eJNIEventVerificationQRYoursAccepted accepted = new eJNIEventVerificationQRYoursAccepted();
                accepted.setVerificationId(session.id);
                NativeCoreStandIn.Account me = NativeCoreStandIn.Current();
                accepted.setPartnerName(me.firstName);
                accepted.setPartnerPhoneNumber("+" + me.phoneNumber.substring(2));
                answer = accepted;
            } else if (session.mine == null) {
                eJNIEventVerificationCompletedByPartner partner = new eJNIEventVerificationCompletedByPartner();
                partner.setVerificationId(session.id);
                partner.setVtype(session.type);
                answer = partner;
            }
        }
        if (answer != null) NativeCoreStandIn.Report(answer);
        Completed();
    }

    /** The in-person session's Bluetooth service, as the partner's core hands it to the partner's phone; null when there is none. */
    static String BluetoothServiceUUID() {
        synchronized (NativeCoreStandIn.class) {
            return session == null || !session.established ? null : session.bluetoothServiceUUID;
        }
    }

    /** The partner's keys, as the partner's core hands them to the partner's phone. */
    static String[] PartnerKeys() {
        synchronized (NativeCoreStandIn.class) {
            return Keys(session.partner);
        }
    }

    /**
     * In person: the partner's phone read [data] over Bluetooth; its side completes when they are this account's keys
     * as the core holds them, and declines otherwise.
     */
    static void PartnerReceived(String data) {
        eVerificationInfo info = new eVerificationInfo(data);
        boolean mine;
        synchronized (NativeCoreStandIn.class) {
            String[] pair = Keys(NativeCoreStandIn.Current().uidTRI);
            mine = pair[0].equals(info.PublicKeySignaling()) && pair[1].equals(info.PublicKeyMedia());
        }
        PartnerComplete(mine);
    }

    /** An outgoing session: the partner must be a user the server knows (a QR session names its partner by the scanned code). */
    private static void OutStart(eJNIEventVerificationOutStart event) {
        eJNIEventVerificationOutStarted started = new eJNIEventVerificationOutStarted();
        boolean qr = event.getVerificationType() == BY_QR;
        synchronized (NativeCoreStandIn.class) {
            boolean known = qr || NativeCoreStandIn.ServerUserByUid(event.getUidTRI()) != null;
            started.setVerificationType(event.getVerificationType());
            started.setResult(known ? START_SUCCESS : START_TO_INVALID);
            if (known) {
                session = new Session();
                session.id = nextId++;
                session.type = event.getVerificationType();
                session.partner = event.getUidTRI();
                started.setVerificationId(session.id);
                if (session.type == IN_PERSON) started.setUuid(session.bluetoothServiceUUID = UUID.randomUUID().toString());
            }
        }
        NativeCoreStandIn.Report(started);
        // A QR session shows this account's code at once: its keys come with the established session.
        if (qr) Establish();
    }

    /** Both sides are in the session: this account's keys come with it. */
    private static void Establish() {
        eJNIEventVerificationEstablished established = new eJNIEventVerificationEstablished();
        synchronized (NativeCoreStandIn.class) {
            if (session == null || session.established) return;
            session.established = true;
            String[] pair = Keys(NativeCoreStandIn.Current().uidTRI);
            established.setVerificationId(session.id);
            established.setSignalingPublicKeyPlain(pair[0]);
            established.setMediaPublicKeyPlain(pair[1]);
        }
        NativeCoreStandIn.Report(established);
    }

    /** This account's answer; a decline ends the session for both sides. */
    private static void Complete(boolean success) {
        synchronized (NativeCoreStandIn.class) {
            if (session == null || !session.established || session.mine != null) return;
            session.mine = success;
        }
        if (!success) Closed(REJECTED_BY_USER);
        else Completed();
    }

    /** Once both sides have answered, the method counts when both confirmed, and the contact's record shows its level. */
    private static void Completed() {
        eJNIEventVerificationCompleted completed = new eJNIEventVerificationCompleted();
        int partner;
        synchronized (NativeCoreStandIn.class) {
            if (session == null || session.mine == null || session.partners == null) return;
            boolean verified = session.mine && session.partners;
            partner = session.partner;
            if (verified) levels.computeIfAbsent(partner, k -> new HashSet<>()).add(session.type);
            completed.setVerificationId(session.id);
            completed.setVtype(session.type);
            completed.setVerified(verified);
            // A call goes on until a side hangs up; the other sessions end here.
            if (session.type != BY_CALL) session = null;
        }
        NativeCoreStandIn.Report(completed);
        AddressBookStandIn.Changed(partner);
    }

    /**
     * The scanned code must be a user's own, with their number and current keys: the partner becomes known (and a
     * contact, if new); a code that is no user's ends the session refused.
     */
    private static void QRRecognized(eJNIEventVerificationQRRecognized event) {
        eJNIEventVerificationQRAccepted accepted = new eJNIEventVerificationQRAccepted();
        NativeCoreStandIn.Account user;
        synchronized (NativeCoreStandIn.class) {
            if (session == null || session.type != BY_QR || session.scannedByMe) return;
            user = NativeCoreStandIn.ServerUserByUid(event.getUidTRI());
            String[] pair = user == null ? null : keys.get(user.uidTRI);
            if (pair == null || !pair[0].equals(event.getSignalingPublicKey()) || !pair[1].equals(event.getMediaPublicKey())
                || !user.phoneNumber.equals(event.getPhoneNumberSerialized())) user = null;
            else {
                session.scannedByMe = true;
                session.partner = user.uidTRI;
                session.mine = true;
                accepted.setVerificationId(session.id);
                accepted.setPartnerName(user.firstName);
                accepted.setPartnerPhoneNumber("+" + user.phoneNumber.substring(2));
            }
        }
        if (user == null) {
            Closed(REJECTED_BY_PARTNER);
            return;
        }
        NativeCoreStandIn.Report(accepted);
        if (AddressBookStandIn.ByUser(user.uidTRI) == null) {
            eJNIEventABCreatePhoneContact create = new eJNIEventABCreatePhoneContact();
            create.setDisplayName(user.firstName);
            create.setPhoneNumber("+" + user.phoneNumber.substring(2));
            NativeCoreStandIn.Report(create);
        }
        Completed();
    }

    /** The session ends: the partner learns it, and this account's app gets the reason. */
    private static void Closed(int cause) {
        eJNIEventVerificationClosed closed = new eJNIEventVerificationClosed();
        synchronized (NativeCoreStandIn.class) {
            if (session == null) return;
            closed.setVerificationId(session.id);
            closed.setCause(cause);
            session = null;
        }
        NativeCoreStandIn.Report(closed);
    }

    /** A test's own call: the partner hangs up or leaves the session. */
    public static void PartnerClose() {
        Closed(CLOSED_BY_PARTNER);
    }

    /** Drops one method of a contact's verification; the record falls back to what is left. */
    private static void Drop(eJNIEventVerificationDrop event) {
        synchronized (NativeCoreStandIn.class) {
            Set<Integer> methods = levels.get(event.getUidTRI());
            if (methods == null || !methods.remove(event.getVerificationType())) return;
        }
        AddressBookStandIn.Changed(event.getUidTRI());
    }

    private static String[] Keys(int uidTRI) {
        return keys.computeIfAbsent(uidTRI, k -> new String[] {Hex(), Hex()});
    }

    private static String Hex() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static NativeCoreStandIn.Account User(String phoneNumber) {
        return NativeCoreStandIn.ServerUser(NativeCoreStandIn.ServerNumber(phoneNumber));
    }
}
