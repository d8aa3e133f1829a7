/*
 * Event carrying the restore secret question and masked email, either nullable.
 */
package com.im.stealthtalk.events.account

import com.im.stealthtalk.events.eEvent

class eEventRestoreInfoUpdate(val secretQuestion: String?, val emailMasked: String?): eEvent(1517) {

}
