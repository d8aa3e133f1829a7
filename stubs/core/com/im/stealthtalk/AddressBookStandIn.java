/*
 * Part of the native core stand-in (see NativeCoreStandIn): the core's address book. It takes the device contacts the
 * app uploads, matches their numbers against the users the server knows, and keeps the result as address-book records
 * (a server user among them is a partner) with their properties and favourite flag; it answers favourite and invite
 * requests from those records.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordDelete;
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordInternalCreate;
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordInternalSetProperty;
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordSetFavorite;
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdate;
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdateProperty;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.invite.eJNIEventInvite;
import com.im.stealthtalk.jni.events.invite.eJNIEventInviteAck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AddressBookStandIn {
    /** Property groups as the app numbers them (eABPropertyGroupType). */
    private static final int GROUP_PHONE = 0;
    /** Record types (eABRecordType): a device contact, and the server's support contact. */
    private static final int TYPE_LOCAL = 0, TYPE_SUPPORT = 2;

    /** An address-book record: a device contact, or a contact the server hands out. */
    static final class Record {
        int uid;
        long internalId = -1;
        int type = TYPE_LOCAL;
        String firstName;
        String lastName;
        String fullName;
        String phoneNumber;
        boolean favorite;
        NativeCoreStandIn.Account user;
        final List<eJNIEventABRecordInternalSetProperty> properties = new ArrayList<>();
    }

    private static final Map<Integer, Record> records = new LinkedHashMap<>();
    private static final Map<Long, Record> upload = new LinkedHashMap<>();
    private static final Set<String> invited = new HashSet<>();
    private static int nextUid = 1;

    private AddressBookStandIn() {
    }

    /** Handles the address-book requests; false when the event isn't one. */
    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_AB_RECORDS_LOAD_STARTED:
                synchronized (NativeCoreStandIn.class) { upload.clear(); }
                return true;
            case eJNIEvent.TYPE_AB_RECORD_INTERNAl_CREATE:
                UploadRecord((eJNIEventABRecordInternalCreate) event);
                return true;
            case eJNIEvent.TYPE_AB_RECORD_INTERNAL_SET_PROPERTY:
                UploadProperty((eJNIEventABRecordInternalSetProperty) event);
                return true;
            case eJNIEvent.TYPE_AB_RECORDS_LOAD_COMPLETE:
                UploadComplete();
                return true;
            case eJNIEvent.TYPE_AB_RECORDS_CHANGED:
                // The device's contacts changed: ask for them again.
                NativeCoreStandIn.Report(new eJNIEvent(eJNIEvent.TYPE_AB_RECORDS_LOAD_START));
                return true;
            case eJNIEvent.TYPE_AB_RECORD_SET_FAVORITE:
                Favorite((eJNIEventABRecordSetFavorite) event);
                return true;
            case eJNIEvent.TYPE_INVITE:
                Invite((eJNIEventInvite) event);
                return true;
            default:
                return false;
        }
    }

    /** The server's support contact joins the address book as a partner. */
    static void SupportAdd(NativeCoreStandIn.Account user) {
        Record record;
        synchronized (NativeCoreStandIn.class) {
            record = new Record();
            record.uid = nextUid++;
            record.type = TYPE_SUPPORT;
            record.user = user;
            record.firstName = user.firstName;
            record.fullName = user.firstName;
            record.phoneNumber = user.phoneNumber;
            records.put(record.uid, record);
        }
        Report(record);
    }

    /** The record of a server user, for a session with them; null when the address book has none. */
    static synchronized Record ByUser(int uidTRI) {
        for (Record record : records.values()) if (record.user != null && record.user.uidTRI == uidTRI) return record;
        return null;
    }

    private static void UploadRecord(eJNIEventABRecordInternalCreate event) {
        Record record = new Record();
        record.internalId = event.getId();
        record.firstName = event.getFirstName();
        record.lastName = event.getLastName();
        record.fullName = event.getFullName();
        synchronized (NativeCoreStandIn.class) { upload.put(record.internalId, record); }
    }

    private static void UploadProperty(eJNIEventABRecordInternalSetProperty event) {
        synchronized (NativeCoreStandIn.class) {
            Record record = upload.get(event.getId());
            if (record == null) return;
            if (event.getGroup() == GROUP_PHONE && record.phoneNumber == null) record.phoneNumber = event.getValue();
            else record.properties.add(event);
        }
    }

    /** Matches the uploaded contacts to the server's users and reports what changed: new, changed and gone records. */
    private static void UploadComplete() {
        List<Record> changed = new ArrayList<>();
        List<Integer> gone = new ArrayList<>();
        synchronized (NativeCoreStandIn.class) {
            Map<Long, Record> known = new LinkedHashMap<>();
            for (Record record : records.values()) if (record.internalId >= 0) known.put(record.internalId, record);
            for (Record uploaded : upload.values()) {
                if (uploaded.phoneNumber == null) continue;
                Record record = known.remove(uploaded.internalId);
                NativeCoreStandIn.Account user = NativeCoreStandIn.ServerUser(ServerNumber(uploaded.phoneNumber));
                boolean same = record != null && Same(record, uploaded) && record.user == user;
                if (record == null) {
                    record = uploaded;
                    record.uid = nextUid++;
                    records.put(record.uid, record);
                } else {
                    record.firstName = uploaded.firstName;
                    record.lastName = uploaded.lastName;
                    record.fullName = uploaded.fullName;
                    record.phoneNumber = uploaded.phoneNumber;
                    record.properties.clear();
                    record.properties.addAll(uploaded.properties);
                }
                record.user = user;
                if (!same) changed.add(record);
            }
            for (Record left : known.values()) {
                records.remove(left.uid);
                gone.add(left.uid);
            }
            upload.clear();
        }
        NativeCoreStandIn.Report(new eJNIEvent(eJNIEvent.TYPE_AB_CHECK_STARTED));
        for (Record record : changed) Report(record);
        for (int uid : gone) {
            eJNIEventABRecordDelete delete = new eJNIEventABRecordDelete();
            delete.setUid(uid);
            NativeCoreStandIn.Report(delete);
        }
        NativeCoreStandIn.Report(new eJNIEvent(eJNIEvent.TYPE_AB_CHECK_COMPLETE));
    }

    private static boolean Same(Record a, Record b) {
        return java.util.Objects.equals(a.fullName, b.fullName) && java.util.Objects.equals(a.phoneNumber, b.phoneNumber)
            && a.properties.size() == b.properties.size();
    }

    /** A number in the server's form: digits only, "00" for the leading "+". */
    private static String ServerNumber(String number) {
        String digits = number.replaceAll("[^\\d]", "");
        return number.trim().startsWith("+") ? "00" + digits : digits;
    }

    private static void Favorite(eJNIEventABRecordSetFavorite event) {
        Record record = ByUser(event.getUidTRI());
        if (record == null) return;
        synchronized (NativeCoreStandIn.class) { record.favorite = event.isFavorite(); }
        Report(record);
    }

    /** An invitation by SMS to a number that isn't a user yet; a user's number can't be invited. */
    private static void Invite(eJNIEventInvite event) {
        eJNIEventInviteAck ack = new eJNIEventInviteAck();
        ack.setId(event.getId());
        synchronized (NativeCoreStandIn.class) {
            boolean user = NativeCoreStandIn.ServerUser(ServerNumber(event.getPhoneNumber())) != null;
            ack.setSuccess(!user);
            if (!user) invited.add(ServerNumber(event.getPhoneNumber()));
        }
        NativeCoreStandIn.Report(ack);
    }

    static synchronized Set<String> Invited() {
        return new HashSet<>(invited);
    }

    /** The record of the user [uidTRI] changed (its verification level): the app gets it again. */
    static void Changed(int uidTRI) {
        Record record = ByUser(uidTRI);
        if (record != null) Report(record);
    }

    /** Reports a record as the core does: the record, then each of its properties. */
    private static void Report(Record record) {
        eJNIEventABRecordUpdate update = new eJNIEventABRecordUpdate();
        List<eJNIEvent> events = new ArrayList<>();
        synchronized (NativeCoreStandIn.class) {
            update.setUid(record.uid);
            update.setInternalId(record.internalId);
            update.setRecordType(record.type);
            update.setFirstName(record.firstName);
            update.setLastName(record.lastName);
            update.setFullName(record.fullName);
            update.setPhoneNumber(record.user != null ? "+" + record.user.phoneNumber.substring(2) : record.phoneNumber);
            update.setFavorite(record.favorite);
            update.setPartner(record.user != null);
            if (record.user != null) {
                update.setUidTRI(record.user.uidTRI);
                update.setUserMode(record.user.userMode);
                update.setLogo(record.user.avatar);
                update.setVerificationType(VerificationStandIn.Level(record.user.uidTRI));
            }
            events.add(update);
            for (eJNIEventABRecordInternalSetProperty property : record.properties) {
                eJNIEventABRecordUpdateProperty item = new eJNIEventABRecordUpdateProperty();
                item.setUid(record.uid);
                item.setGroup(property.getGroup());
                item.setKey(property.getKey());
                item.setKeyName(property.getKeyName());
                item.setValue(property.getValue());
                events.add(item);
            }
        }
        NativeCoreStandIn.Report(events.toArray(new eJNIEvent[0]));
    }
}
