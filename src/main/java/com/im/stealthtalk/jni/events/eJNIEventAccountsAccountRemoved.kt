/*
 * Reports a removed account; guid is null until it is assigned.
 */
package com.im.stealthtalk.jni.events

class eJNIEventAccountsAccountRemoved : eJNIEvent(eJNIEvent.TYPE_ACCOUNTS_ACCOUNT_REMOVED) {
    var guid: String? = null
}
