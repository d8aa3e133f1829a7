/*
 * Event publishing a sharing operation's recipients, flagged when they come from chips.
 */
package com.im.stealthtalk.events

import com.im.stealthtalk.api.controls.address_book_control.eABRecord

class eEventShareOperationRecipientsUpdate(val operationId: Int, val recipients: List<eABRecord>, val isFromChips: Boolean) : eEvent(4001) {

}
