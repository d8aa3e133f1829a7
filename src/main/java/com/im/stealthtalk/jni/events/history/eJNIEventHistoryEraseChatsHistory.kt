package com.im.stealthtalk.jni.events.history

import com.im.stealthtalk.jni.events.eJNIEvent

/**
 * uidTRI -1 erases every chat; isOnDevice erases this device's copy only.
 */
class eJNIEventHistoryEraseChatsHistory(val uidTRI: Int, val isOnDevice: Boolean) : eJNIEvent(eJNIEvent.TYPE_HISTORY_ERASE_CHATS_HISTORY)
