/*
 * Holds a call participant's identity, logo bytes and status flags, built directly or from a
 * native call participant object.
 */
package com.im.stealthtalk.api.controls.call_control.types

import com.im.stealthtalk.jni.events.call.eJNICallParticipant

class eCallParticipant(
    val uidTRI: Int,
    val firstName: String?,
    val lastName: String?,
    val logo: ByteArray?,
    var isAuthorized: Boolean = false,
    var isAttaching: Boolean = false,
    var isOnlineByMedia: Boolean = true,
    var isOnlineBySignaling: Boolean = true,
) {

    /**
     * Takes all fields but the two online flags from the native object; those keep their default
     * of true.
     */
    constructor(_callParticipant: eJNICallParticipant) : this(
        uidTRI = _callParticipant.uidTRI,
        firstName = _callParticipant.firstName,
        lastName = _callParticipant.lastName,
        logo = _callParticipant.logo,
        isAuthorized = _callParticipant.isAuthorized,
        isAttaching = _callParticipant.isAttaching,
    )

}
