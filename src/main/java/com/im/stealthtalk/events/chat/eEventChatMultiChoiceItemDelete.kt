/*
 * Event carrying a uidTRI and uid pair, built on eEvent with code 1301.
 */
package com.im.stealthtalk.events.chat

import com.im.stealthtalk.events.eEvent

class eEventChatMultiChoiceItemDelete(val uidTRI: Int, val uid: Int): eEvent(1301) {

}
