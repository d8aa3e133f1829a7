/*
 * Payload-free event tagged TYPE_ACCOUNTS_ACCOUNT_CREATE, so its type is the message.
 */
package com.im.stealthtalk.jni.events

class eJNIEventAccountsAccountCreate : eJNIEvent(eJNIEvent.TYPE_ACCOUNTS_ACCOUNT_CREATE)
