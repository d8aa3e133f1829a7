/*
 * Event 7000 carrying the loaded account list, which stays null until assigned.
 */
package com.im.stealthtalk.jni.events

import java.util.ArrayList

class eJNIEventAccountsLoaded : eJNIEvent(7000) {
    var accounts: ArrayList<eJNIAccount>? = null
}
