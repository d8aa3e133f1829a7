/*
 * Maps each property group of an address-book record to a fixed integer code and back. ToValue
 * returns the companion constant for an entry, and FromValue reverses it, sending any integer
 * outside 0x0..0xA to UNDEF. Every entry round-trips through the two functions; UNDEF does too,
 * because its code -0x1 falls through to the else branch.
 */
package com.im.stealthtalk.api.controls.address_book_control.enums

enum class eABPropertyGroupType {
    UNDEF,
    DCPT_PHONE,
    DCPT_EMAIL,
    DCPT_IM,
    DCPT_WEBSITE,
    DCPT_ORGANISATION,
    DCPT_ADDRESS,
    DCPT_SIP,
    DCPT_RELATIONS,
    DCPT_NOTE,
    DCPT_EVENT,
    DCPT_GROUP;

    /**
     * The when has no else branch, so a new entry without a branch here fails to compile, but
     * FromValue still has to be updated by hand.
     */
    fun ToValue(): Int {
        return when (this) {
            UNDEF -> VALUE_UNDEF
            DCPT_PHONE -> VALUE_DCPT_PHONE
            DCPT_EMAIL -> VALUE_DCPT_EMAIL
            DCPT_IM -> VALUE_DCPT_IM
            DCPT_WEBSITE -> VALUE_DCPT_WEBSITE
            DCPT_ORGANISATION -> VALUE_DCPT_ORGANISATION
            DCPT_ADDRESS -> VALUE_DCPT_ADDRESS
            DCPT_SIP -> VALUE_DCPT_SIP
            DCPT_RELATIONS -> VALUE_DCPT_RELATIONS
            DCPT_NOTE -> VALUE_DCPT_NOTE
            DCPT_EVENT -> VALUE_DCPT_EVENT
            DCPT_GROUP -> VALUE_DCPT_GROUP
        }
    }

    companion object {
        /**
         * UNDEF's code is -1, outside the 0..10 range of the other codes, so it cannot collide
         * with a real group.
         */
        const val VALUE_UNDEF = -0x1
        const val VALUE_DCPT_PHONE = 0x0
        const val VALUE_DCPT_EMAIL = 0x1
        const val VALUE_DCPT_IM = 0x2
        const val VALUE_DCPT_WEBSITE = 0x3
        const val VALUE_DCPT_ORGANISATION = 0x4
        const val VALUE_DCPT_ADDRESS = 0x5
        const val VALUE_DCPT_SIP = 0x6
        const val VALUE_DCPT_RELATIONS = 0x7
        const val VALUE_DCPT_NOTE = 0x8
        const val VALUE_DCPT_EVENT = 0x9
        const val VALUE_DCPT_GROUP = 0xA

        @JvmStatic
        fun FromValue(value: Int): eABPropertyGroupType {
            // Example: 7 gives DCPT_RELATIONS, while 11 or -5 gives UNDEF instead of throwing,
            // unlike eABRecordType.FromValue.
            return when (value) {
                VALUE_DCPT_PHONE -> DCPT_PHONE
                VALUE_DCPT_EMAIL -> DCPT_EMAIL
                VALUE_DCPT_IM -> DCPT_IM
                VALUE_DCPT_WEBSITE -> DCPT_WEBSITE
                VALUE_DCPT_ORGANISATION -> DCPT_ORGANISATION
                VALUE_DCPT_ADDRESS -> DCPT_ADDRESS
                VALUE_DCPT_SIP -> DCPT_SIP
                VALUE_DCPT_RELATIONS -> DCPT_RELATIONS
                VALUE_DCPT_NOTE -> DCPT_NOTE
                VALUE_DCPT_EVENT -> DCPT_EVENT
                VALUE_DCPT_GROUP -> DCPT_GROUP
                else -> UNDEF
            }
        }
    }
}
