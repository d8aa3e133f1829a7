/*
 * Part of the native core stand-in (see NativeCoreStandIn): the core's message history. It keeps each session (the other
 * user) with its messages and unread count, and the order of the sessions in Recent, newest first; an archived session
 * leaves Recent.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentAdd;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentArchive;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentDelete;
import com.im.stealthtalk.jni.events.history.eJNIEventHistorySessionRecentMoveToTop;

import java.util.ArrayList;
import java.util.List;

final class HistoryStandIn {
    /** eHistoryItemType of a text message. */
    private static final int ITEM_SDS = 0;

    static final class Message {
        String text;
        long dt;
        boolean income;
    }

    static final class Session {
        int uidTRI;
        int unread;
        boolean archived;
        final List<Message> messages = new ArrayList<>();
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
            default:
                return false;
        }
    }

    /** A message from [from] arrives: its session goes to the top of Recent with one more unread message. */
    static void Receive(NativeCoreStandIn.Account from, String text) {
        eJNIEvent report;
        synchronized (NativeCoreStandIn.class) {
            Session session = null;
            for (Session known : sessions) if (known.uidTRI == from.uidTRI) session = known;
            boolean listed = session != null && recent.contains(session);
            if (session == null) {
                session = new Session();
                session.uidTRI = from.uidTRI;
                sessions.add(session);
            }
            Message message = new Message();
            message.text = text;
            message.dt = System.currentTimeMillis() / 1000;
            message.income = true;
            session.messages.add(message);
            session.unread++;
            session.archived = false;
            recent.remove(session);
            recent.add(0, session);
            if (listed) {
                eJNIEventHistorySessionRecentMoveToTop top = new eJNIEventHistorySessionRecentMoveToTop();
                top.setUidTRI(session.uidTRI);
                top.setItemType(ITEM_SDS);
                top.setText(text);
                top.setDt(message.dt);
                top.setIncome(true);
                top.setUnreadCountSession(session.unread);
                top.setUnreadCountTotal(UnreadTotal());
                report = top;
            } else {
                eJNIEventHistorySessionRecentAdd add = new eJNIEventHistorySessionRecentAdd();
                add.setUidTRI(session.uidTRI);
                add.setItemType(ITEM_SDS);
                add.setText(text);
                add.setDt(message.dt);
                add.setIncome(true);
                add.setUnreadCountSession(session.unread);
                add.setUnreadCountTotal(UnreadTotal());
                report = add;
            }
        }
        NativeCoreStandIn.Report(report);
    }

    private static void Archive(int uidTRI) {
        eJNIEventHistorySessionRecentDelete delete = new eJNIEventHistorySessionRecentDelete();
        synchronized (NativeCoreStandIn.class) {
            Session session = null;
            for (Session known : recent) if (known.uidTRI == uidTRI) session = known;
            if (session == null) return;
            session.archived = true;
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
