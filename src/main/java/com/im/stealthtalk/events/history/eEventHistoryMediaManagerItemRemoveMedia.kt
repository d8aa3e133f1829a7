/*
 * Event carrying uidTRI and itemUid, built on eEvent with code 8005.
 */
package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

class eEventHistoryMediaManagerItemRemoveMedia(val uidTRI: Int, val itemUid: Int): eEvent(8005){

}
