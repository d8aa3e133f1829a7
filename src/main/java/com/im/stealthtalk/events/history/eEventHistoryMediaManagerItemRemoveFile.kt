/*
 * Event carrying uidTRI and itemUid, built on eEvent with code 8006.
 */
package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

class eEventHistoryMediaManagerItemRemoveFile(val uidTRI: Int, val itemUid: Int): eEvent(8006){

}
