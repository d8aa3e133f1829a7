/*
 * Event carrying an id and an errorDesc that may be null, with code 2002.
 */
package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.events.eEvent

class eEventFileTransferPrepareError(val id: Int, val errorDesc: String?): eEvent(2002) {

}
