/*
 * One price option: a month count that starts at INVALID_ID, and its cost.
 */
package com.im.stealthtalk.jni.events.account

import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

class eJNIAccountUserModeSettingsPrice {
    var monthsCount: Int = Int.INVALID_ID
    var cost = 0f
}
