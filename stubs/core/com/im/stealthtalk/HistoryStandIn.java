/*
 * Part of the native core stand-in (see NativeCoreStandIn): the core's message history. It keeps each session (the other
 * user) with its messages (sent and received, with their delivery state) and unread count, and the order of the
 * sessions in Recent, newest first; an archived session leaves Recent, a small picture sent in the message itself joins
 * its session as sent (its own preview), and a picture forwarded from one session joins another as sent. An open chat
 * gets its newest page of messages, then older pages as it asks for more. Each received message also asks the app to
 * notify of it, as the core does.
 */
package com.im.stealthtalk;

import android.os.Handler;
import android.os.Looper;

import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager;
import com.im.stealthtalk.jni.events.context.eJNIEventContextNotificationAdd;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryEraseChatsHistory;
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryItemPreviewExtracted;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentAdd;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentArchive;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentDelete;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentMoveToTop;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentUpdate;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserClose;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserLoad;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSDelete;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSSeen;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserSDSUpdate;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionUserUIData;
import com.im.stealthtalk.jni.events.sds.eJNIEventImageForward;
import com.im.stealthtalk.jni.events.sds.eJNIEventImageSend;
import com.im.stealthtalk.jni.events.sds.eJNIEventSDSSend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class HistoryStandIn {
    /** eHistoryItemType of a text message. */
    private static final int ITEM_SDS = 0;
    /** eSDSType of a picture and of a GIF. */
    private static final int SDS_IMAGE = 1, SDS_GIF = 3;
    /** eChatMessageState values. */
    static final int SENT = 1, DELIVERED = 2, READ = 3, DESTRUCTED = 4;
    /** Self-destruct periods by their wire value (eSelfDestructPeriod): never, 5 s, 1 min, 5 min, 30 min, 1 h, 1 day, 6 h, 12 h. */
    private static final int[] PERIOD_SECONDS = {0, 5, 60, 300, 1800, 3600, 86400, 21600, 43200};
    /** eUserRightType to delete sent messages on the partner's device. */
    private static final int RIGHT_SDS_UPDATE_OR_DELETE = 4;
    /** Messages an open chat gets at a time. */
    private static final int PAGE = 20;

    static final class Message {
        int uid;
        String text;
        long dt;
        boolean income;
        boolean secure;
        int period;
        int status;
        /** eSDSType (text 0, image 1, file 2) and, for a file, its name, size, transfer and eFileTransferState value. */
        int sdsType;
        String fileName;
        long fileSize;
        int transferId;
        int transferState = -1;
    }

    static final class Session {
        int uidTRI;
        int unread;
        int nextUid = 1;
        /** While the chat is open: the index of the oldest message it has. */
        int loadedFrom = -1;
        eJNIEventHistorySessionUserUIData ui;
        final List<Message> messages = new ArrayList<>();
        /** The same conversation on the partner's device. */
        final List<Message> partnerCopy = new ArrayList<>();
    }

    private static final List<Session> sessions = new ArrayList<>();
    /** The sessions in Recent, top first. */
    private static final List<Session> recent = new ArrayList<>();

    private HistoryStandIn() {
    }

    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_HISTORY_SESSION_RECENT_ARCHIVE:
                Archive(((eJNIEventHistorySessionRecentArchive) event).getUidTRI());
                return true;
            case eJNIEvent.TYPE_HISTORY_SESSION_USER_LOAD:
                Load(((eJNIEventHistorySessionUserLoad) event).getUidTRI());
                return true;
            case eJNIEvent.TYPE_HISTORY_SESSION_USER_CLOSE:
                synchronized (NativeCoreStandIn.class) { Find(((eJNIEventHistorySessionUserClose) event).getUidTRI()).loadedFrom = -1; }
                return true;
            case eJNIEvent.TYPE_HISTORY_SESSION_USER_UI_DATA: {
                eJNIEventHistorySessionUserUIData ui = (eJNIEventHistorySessionUserUIData) event;
                synchronized (NativeCoreStandIn.class) { Find(ui.uidTRI).ui = ui; }
                return true;
            }
            case eJNIEvent.TYPE_HISTORY_SESSION_USER_SDS_SEEN:
                Seen(((eJNIEventHistorySessionUserSDSSeen) event).getUidTRI(), ((eJNIEventHistorySessionUserSDSSeen) event).getUid());
                return true;
            case eJNIEvent.TYPE_SDS_SEND:
                Send((eJNIEventSDSSend) event);
                return true;
            case eJNIEvent.TYPE_IMAGE_SEND:
                ImageSend((eJNIEventImageSend) event);
                return true;
            case eJNIEvent.TYPE_IMAGE_FORWARD:
                Forward((eJNIEventImageForward) event);
                return true;
            case eJNIEvent.TYPE_HISTORY_ERASE_CHATS_HISTORY: {
                // One session's messages, or every session's (uidTRI -1), on this device or, with the right to
                // delete sent messages, on the partners' too; the app clears its own lists itself.
                eJNIEventHistoryEraseChatsHistory erase = (eJNIEventHistoryEraseChatsHistory) event;
                synchronized (NativeCoreStandIn.class) {
                    if (!erase.isOnDevice() && !NativeCoreStandIn.Possible(RIGHT_SDS_UPDATE_OR_DELETE)) return false;
                    for (Session session : sessions) {
                        if (erase.getUidTRI() != -1 && session.uidTRI != erase.getUidTRI()) continue;
                        session.messages.clear();
                        if (!erase.isOnDevice()) session.partnerCopy.clear();
                        session.unread = 0;
                        recent.remove(session);
                    }
                }
                return true;
            }
            case eJNIEvent.TYPE_HISTORY_SESSION_USER_SDS_DELETE: {
                eJNIEventHistorySessionUserSDSDelete delete = (eJNIEventHistorySessionUserSDSDelete) event;
                Remove(delete.getUidTRI(), delete.getItemUid(), delete.isOutgoing());
                return true;
            }
            default:
                return false;
        }
    }

    /** A message ([image] a picture) from [from] arrives: its session goes to the top of Recent with one more unread message. */
    static void Receive(NativeCoreStandIn.Account from, String text, boolean image) {
        Message message = new Message();
        message.text = text;
        message.income = true;
        if (image) {
            message.sdsType = SDS_IMAGE;
            message.fileName = "picture.jpg";
        }
        Add(from.uidTRI, message);
    }

    /** A message in [uidTRI]'s session, received or sent: it is stored, shown in the chat and its session tops Recent. */
    private static void Add(int uidTRI, String text, boolean income, boolean secure, int period) {
        Message message = new Message();
        message.text = text;
        message.income = income;
        message.secure = secure;
        message.period = period;
        Add(uidTRI, message);
    }

    /** [message] (its text, direction, flags and file set) joins [uidTRI]'s session as a new one, and is returned. */
    static Message Add(int uidTRI, Message message) {
        eJNIEvent report;
        eJNIEvent shown;
        String text = message.text;
        boolean income = message.income, secure = message.secure, image = message.sdsType == SDS_IMAGE;
        eJNIEventContextNotificationAdd notification = null;
        synchronized (NativeCoreStandIn.class) {
            Session session = Find(uidTRI);
            boolean listed = recent.contains(session);
            message.uid = session.nextUid++;
            message.dt = System.currentTimeMillis() / 1000;
            message.status = income ? DELIVERED : SENT;
            session.messages.add(message);
            session.partnerCopy.add(message);
            if (income) session.unread++;
            recent.remove(session);
            recent.add(0, session);
            shown = Item(session, message, false);
            if (listed) {
                eJNIEventHistorySessionRecentMoveToTop top = new eJNIEventHistorySessionRecentMoveToTop();
                top.setUidTRI(session.uidTRI);
                top.setItemType(ItemType(message));
                top.setText(text);
                top.setDt(message.dt);
                top.setSecure(secure);
                top.setIncome(income);
                top.setImage(image);
                top.setUnreadCountSession(session.unread);
                top.setUnreadCountTotal(UnreadTotal());
                report = top;
            } else {
                eJNIEventHistorySessionRecentAdd add = new eJNIEventHistorySessionRecentAdd();
                add.setUidTRI(session.uidTRI);
                add.setItemType(ItemType(message));
                add.setText(text);
                add.setDt(message.dt);
                add.setSecure(secure);
                add.setIncome(income);
                add.setImage(image);
                add.setUnreadCountSession(session.unread);
                add.setUnreadCountTotal(UnreadTotal());
                report = add;
            }
            AddressBookStandIn.Record record = AddressBookStandIn.ByUser(uidTRI);
            if (income && record != null) {
                notification = new eJNIEventContextNotificationAdd();
                notification.uid = record.uid;
                notification.dt = message.dt;
                notification.unreadCountSession = session.unread;
                notification.isProtected = secure;
                notification.text = text;
                notification.isImage = image;
            }
        }
        NativeCoreStandIn.Report(shown, report);
        if (notification != null) NativeCoreStandIn.Report(notification);
        return message;
    }

    /** The eHistoryItemType of [message] in Recent: a text, a file or media (an image or GIF). */
    private static int ItemType(Message message) {
        return message.sdsType == 0 ? ITEM_SDS : message.sdsType == 2 ? 3 : 5;
    }

    /** [message] of [uidTRI]'s session has changed (its file's transfer state): the chat shows it again. */
    static void Changed(int uidTRI, Message message) {
        eJNIEvent shown;
        synchronized (NativeCoreStandIn.class) { shown = Item(Find(uidTRI), message, false); }
        NativeCoreStandIn.Report(shown);
    }

    /** The texts the partner [uidTRI] still has of this conversation. */
    static synchronized List<String> PartnerCopy(int uidTRI) {
        List<String> texts = new ArrayList<>();
        for (Message message : Find(uidTRI).partnerCopy) texts.add(message.text);
        return texts;
    }

    private static Session Find(int uidTRI) {
        for (Session known : sessions) if (known.uidTRI == uidTRI) return known;
        Session session = new Session();
        session.uidTRI = uidTRI;
        sessions.add(session);
        return session;
    }

    /** A message as the chat shows it. */
    private static eJNIEventHistorySessionUserSDSUpdate Item(Session session, Message message, boolean loaded) {
        eJNIEventHistorySessionUserSDSUpdate item = new eJNIEventHistorySessionUserSDSUpdate();
        item.uidTRI = session.uidTRI;
        item.uid = message.uid;
        item.sdsId = message.uid;
        item.direction = message.income ? 1 : 0;
        item.status = message.status;
        item.text = message.text;
        item.isSecure = message.secure;
        item.periodToDestruct = message.period;
        item.timestampSent = message.dt;
        item.timestampDelivered = message.status >= DELIVERED ? message.dt : 0;
        item.timestampRead = message.status >= READ ? System.currentTimeMillis() / 1000 : 0;
        item.sdsType = message.sdsType;
        item.fileName = message.fileName;
        item.fileSize = message.fileSize;
        item.transferId = message.transferId;
        item.fileTransferState = message.transferState;
        item.mediaProtocolVersion = -1;
        item.loaded = loaded;
        return item;
    }

    /** The chat opens with its newest page (oldest first); each later load while open brings the next older page, newest first. */
    private static void Load(int uidTRI) {
        List<eJNIEvent> events = new ArrayList<>();
        synchronized (NativeCoreStandIn.class) {
            Session session = Find(uidTRI);
            if (session.loadedFrom < 0) {
                if (session.ui != null) events.add(session.ui);
                session.loadedFrom = Math.max(0, session.messages.size() - PAGE);
                for (int i = session.loadedFrom; i < session.messages.size(); i++) events.add(Item(session, session.messages.get(i), true));
            } else {
                int from = Math.max(0, session.loadedFrom - PAGE);
                for (int i = session.loadedFrom - 1; i >= from; i--) events.add(Item(session, session.messages.get(i), true));
                session.loadedFrom = from;
            }
        }
        NativeCoreStandIn.Report(events.toArray(new eJNIEvent[0]));
    }

    /** The user has seen a received message: it is read, and the session has nothing unread. */
    private static void Seen(int uidTRI, int uid) {
        List<eJNIEvent> events = new ArrayList<>();
        synchronized (NativeCoreStandIn.class) {
            Session session = Find(uidTRI);
            for (Message message : session.messages) {
                if (message.uid != uid || message.status == READ) continue;
                message.status = READ;
                events.add(Item(session, message, false));
            }
            if (events.isEmpty()) return;
            session.unread = 0;
            events.add(RecentUpdate(session));
        }
        NativeCoreStandIn.Report(events.toArray(new eJNIEvent[0]));
    }

    /** The user deletes message [uid]: a sent one goes from the partner's device too where the right allows it. */
    static void Remove(int uidTRI, int uid, boolean outgoing) {
        if (outgoing && NativeCoreStandIn.Possible(RIGHT_SDS_UPDATE_OR_DELETE)) {
            synchronized (NativeCoreStandIn.class) { Find(uidTRI).partnerCopy.removeIf(message -> message.uid == uid); }
        }
        Delete(uidTRI, uid);
    }

    /** Whether [message] is still in [uidTRI]'s session. */
    static boolean Holds(int uidTRI, Message message) {
        synchronized (NativeCoreStandIn.class) { return Find(uidTRI).messages.contains(message); }
    }

    /** A message deleted from the session: the chat drops it and Recent shows the session's new last message, if any. */
    private static void Delete(int uidTRI, int uid) {
        List<eJNIEvent> events = new ArrayList<>();
        synchronized (NativeCoreStandIn.class) {
            Session session = Find(uidTRI);
            Message gone = null;
            for (Message message : session.messages) if (message.uid == uid) gone = message;
            if (gone == null) return;
            session.messages.remove(gone);
            gone.status = DESTRUCTED;
            events.add(Item(session, gone, false));
            if (!recent.contains(session)) {
                // Not in Recent: nothing more to show.
            } else if (session.messages.isEmpty()) {
                recent.remove(session);
                eJNIEventHistorySessionRecentDelete delete = new eJNIEventHistorySessionRecentDelete();
                delete.setUidTRI(uidTRI);
                delete.setUnreadCountTotal(UnreadTotal());
                events.add(delete);
            } else {
                events.add(RecentUpdate(session));
            }
        }
        NativeCoreStandIn.Report(events.toArray(new eJNIEvent[0]));
    }

    /** The session's Recent row, shown again with its last message and unread count. */
    private static eJNIEvent RecentUpdate(Session session) {
        Message last = session.messages.get(session.messages.size() - 1);
        eJNIEventHistorySessionRecentUpdate update = new eJNIEventHistorySessionRecentUpdate();
        update.setUidTRI(session.uidTRI);
        update.setItemType(ItemType(last));
        update.setText(last.text);
        update.setDt(last.dt);
        update.setIncome(last.income);
        update.setSecure(last.secure);
        update.setUnreadCountSession(session.unread);
        update.setUnreadCountTotal(UnreadTotal());
        return update;
    }

    private static void Send(eJNIEventSDSSend event) {
        Add(event.getUidTRI(), event.getText(), false, event.isProtected(), event.getSelfDestructPeriod());
    }

    /** A small picture sent in the message itself: it joins the session as sent, with its caption, and is its own preview. */
    private static void ImageSend(eJNIEventImageSend event) {
        Message picture = new Message();
        picture.text = event.getCaption();
        picture.sdsType = event.isGif() ? SDS_GIF : SDS_IMAGE;
        picture.fileName = event.isGif() ? "picture.gif" : "picture.jpg";
        picture.secure = event.isProtected();
        picture.period = event.getSelfDestructPeriod();
        Add(event.getUidTRI(), picture);
        Preview(event.getUidTRI(), picture, event.getData());
    }

    /** The core keeps [data] (a picture in Base64) as [message]'s preview, and tells the app it has it. */
    static void Preview(int uidTRI, Message message, String data) {
        try {
            Files.write(new File(eSessionMediaManager.PathForExtractedPreview(uidTRI, message.uid)).toPath(), Base64.getMimeDecoder().decode(data));
        } catch (IOException e) {
            return; // No preview: the message shows without its picture.
        }
        eJNIEventHistoryItemPreviewExtracted extracted = new eJNIEventHistoryItemPreviewExtracted();
        extracted.setUidTRI(uidTRI);
        extracted.setItemUid(message.uid);
        NativeCoreStandIn.Report(extracted);
    }

    /** A picture of one session forwarded to another: the target session gets it as a message sent, with its caption. */
    private static void Forward(eJNIEventImageForward event) {
        Message forwarded = new Message();
        synchronized (NativeCoreStandIn.class) {
            Message picture = null;
            for (Message known : Find(event.getSrcUidTRI()).messages) if (known.uid == event.getItemUid()) picture = known;
            if (picture == null) return;
            forwarded.text = picture.text;
            forwarded.sdsType = picture.sdsType;
            forwarded.fileName = picture.fileName;
        }
        forwarded.secure = event.isProtected();
        forwarded.period = event.getSelfDestructPeriod();
        Add(event.getDstUidTRI(), forwarded);
    }

    /**
     * The partner's device got ([status] DELIVERED) or read (READ) the messages sent to them; a self-destructing one is
     * destroyed its period after it was read.
     */
    static void PartnerStatus(int uidTRI, int status) {
        List<eJNIEvent> events = new ArrayList<>();
        synchronized (NativeCoreStandIn.class) {
            Session session = Find(uidTRI);
            for (Message message : session.messages) {
                if (message.income || message.status >= status) continue;
                message.status = status;
                events.add(Item(session, message, false));
                if (status == READ && message.period > 0 && message.period < PERIOD_SECONDS.length) {
                    int uid = message.uid;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> Delete(uidTRI, uid), PERIOD_SECONDS[message.period] * 1000L);
                }
            }
        }
        NativeCoreStandIn.Report(events.toArray(new eJNIEvent[0]));
    }

    private static void Archive(int uidTRI) {
        eJNIEventHistorySessionRecentDelete delete = new eJNIEventHistorySessionRecentDelete();
        synchronized (NativeCoreStandIn.class) {
            Session session = null;
            for (Session known : recent) if (known.uidTRI == uidTRI) session = known;
            if (session == null) return;
            recent.remove(session);
            delete.setUidTRI(uidTRI);
            delete.setUnreadCountTotal(UnreadTotal());
        }
        NativeCoreStandIn.Report(delete);
    }

    private static int UnreadTotal() {
        int total = 0;
        for (Session session : recent) total += session.unread;
        return total;
    }
}
