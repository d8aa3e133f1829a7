/*
 * Event 10003 naming one history media SDS deletion by uidTRI, sdsId, itemUid and outgoing
 * direction.
 */
package com.im.stealthtalk.jni.events

class eJNIEventHistoryMediaManagerSDSDelete(val uidTRI: Int,
                                            val sdsId: Int,
                                            val itemUid: Int,
                                            val isOutgoing: Boolean) : eJNIEvent(10003)
