/*
 * Loads the account with the given non-null guid, fixed at construction.
 */
package com.im.stealthtalk.jni.events

class eJNIEventAccountsAccountLoad(val guid: String) : eJNIEvent(eJNIEvent.TYPE_ACCOUNTS_ACCOUNT_LOAD)
