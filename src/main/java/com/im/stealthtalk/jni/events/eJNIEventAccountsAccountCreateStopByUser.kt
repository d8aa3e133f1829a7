/*
 * Payload-free event whose type is TYPE_ACCOUNTS_ACCOUNT_CREATE_STOP, so its type is the message.
 */
package com.im.stealthtalk.jni.events

class eJNIEventAccountsAccountCreateStopByUser : eJNIEvent(eJNIEvent.TYPE_ACCOUNTS_ACCOUNT_CREATE_STOP)
