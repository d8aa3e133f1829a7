/*
 * Enumerates user right kinds and gives each the integer code used for it, in blocks of ten: 0–4
 * for the SDS_ kinds, 10–13 for calls, 20–22 for verification, 30 for authorization and 40–44 for
 * group chat.
 */
package com.im.stealthtalk.api.controls.lobby_control.enums

enum class eUserRightType {
    SDS_REGULAR,
    SDS_REGULAR_SELF_DESTRUCT,
    SDS_SECURE,
    SDS_SECURE_SELF_DESTRUCT,
    SDS_UPDATE_OR_DELETE,
    CALL_INDIVIDUAL_REGULAR,
    CALL_INDIVIDUAL_SECURE,
    CALL_GROUP_REGULAR,
    CALL_GROUP_SECURE,
    VERIFICATION_CALL,
    VERIFICATION_QR,
    VERIFICATION_BLUETOOTH,
    AUTHORIZATION,
    GROUP_CHAT_CREATE,
    GROUP_CHAT_MANAGE,
    GROUP_CHAT_SDS_SEND,
    GROUP_CHAT_SDS_UPDATE_OR_DELETE,
    GROUP_CHAT_CALL;

    companion object {
    }

    /**
     * The codes leave gaps such as 5–9, so ordinal cannot stand in for this; CALL_GROUP_SECURE has
     * ordinal 8 but value 13.
     */
    fun ToValue(): Int {
        return when (this) {
            SDS_REGULAR -> 0
            SDS_REGULAR_SELF_DESTRUCT -> 1
            SDS_SECURE -> 2
            SDS_SECURE_SELF_DESTRUCT -> 3
            SDS_UPDATE_OR_DELETE -> 4
            CALL_INDIVIDUAL_REGULAR -> 10
            CALL_INDIVIDUAL_SECURE -> 11
            CALL_GROUP_REGULAR -> 12
            CALL_GROUP_SECURE -> 13
            VERIFICATION_CALL -> 20
            VERIFICATION_QR -> 21
            VERIFICATION_BLUETOOTH -> 22
            AUTHORIZATION -> 30
            GROUP_CHAT_CREATE -> 40
            GROUP_CHAT_MANAGE -> 41
            GROUP_CHAT_SDS_SEND -> 42
            GROUP_CHAT_SDS_UPDATE_OR_DELETE -> 43
            GROUP_CHAT_CALL -> 44
        }
    }
}
