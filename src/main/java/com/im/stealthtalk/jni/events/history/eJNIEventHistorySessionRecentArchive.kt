/*
 * Immutable event of the recent session archive type, carrying one uidTRI value.
 */
package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

class eJNIEventHistorySessionRecentArchive(
    val uidTRI: Int
) : eJNIEvent(eJNIEvent.TYPE_HISTORY_SESSION_RECENT_ARCHIVE)
