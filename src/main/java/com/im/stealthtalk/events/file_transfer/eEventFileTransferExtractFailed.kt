/*
 * Event carrying a transfer id and file name, built on eEvent with code 2006.
 */
package com.im.stealthtalk.events.file_transfer

import com.im.stealthtalk.events.eEvent

class eEventFileTransferExtractFailed(val transferId: Int, val fileName: String): eEvent(2006) {
}
