/*
 * Event publishing the current item list for a file-sharing operation.
 */
package com.im.stealthtalk.events

import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eEventShareOperationFileSendingListUpdate(val operationId: Int, val items: List<eRecyclerItem>) : eEvent(4002) {

}
