/*
 * Event carrying uidTRI and itemUid, built on eEvent with code 8007.
 */
package com.im.stealthtalk.events.history

import com.im.stealthtalk.events.eEvent

class eEventHistoryMediaManagerItemRemoveGif(val uidTRI: Int, val itemUid: Int): eEvent(8007){

}
