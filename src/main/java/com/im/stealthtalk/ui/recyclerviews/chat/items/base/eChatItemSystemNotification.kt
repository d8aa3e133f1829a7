/*
 * The base class for system notices in the history. dtCreate is passed on as the history item's
 * time. serverId, notificationType and a changeable isSeen flag are kept here, and each subclass
 * must supply its own Caption text.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType

abstract class eChatItemSystemNotification(id: Int, uidServer: Int, dtCreate: Long, itemType: Int,
                                                    val serverId: Int,
                                                    val notificationType: eHistorySystemNotificationType,
                                                    var isSeen: Boolean)
  : eChatItemHistory(id, uidServer, dtCreate, itemType)
{
  abstract fun Caption(): String;
}
