/*
 * Holds one device contact as a row id, a lookup key, name parts, a photo bitmap and a list of
 * phone, email and group properties, which are filled in step by step through the setter overloads
 * and the live list from Properties(). SendToJNI passes the record to the core in two steps. It
 * first sends one create event, then one set-property event per property, in list order. It sends
 * nothing at all when no property is a phone. The copy constructor gives the new record its own
 * list, but the property objects in it stay shared with the source.
 */
package com.im.stealthtalk.api.controls.address_book_control.device_records

import android.graphics.Bitmap

import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordInternalCreate
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordInternalSetProperty

internal class eDeviceRecord {
    /**
     * Both constructors assign this, so -1 is never left in place after construction.
     */
    private var id: Long = -1L
    private var lookupKey: String? = null
    private var prefix: String? = null
    private var firstName: String? = null
    private var middleName: String? = null
    private var lastName: String? = null
    private var fullName: String? = null
    private var suffix: String? = null
    private var phoneticName: String? = null
    private var phoneticMiddleName: String? = null
    private var phoneticLastName: String? = null
    /**
     * Only ever appended to, through Properties(), so it may hold duplicate entries; its order is
     * the order in which set-property events are sent.
     */
    private val properties = mutableListOf<eABRecordProperty>()
    private var logoByAB: Bitmap? = null

    /**
     * Names and logo start null and the list starts empty, so a record made here fails IsValid
     * until a phone property is appended.
     */
    constructor(_id: Long, _lookupKey: String) {
        id = _id
        lookupKey = _lookupKey
    }

    constructor(_deviceRecord: eDeviceRecord) {
        id = _deviceRecord.Id()
        lookupKey = _deviceRecord.LookupKey()
        prefix = _deviceRecord.Prefix()
        firstName = _deviceRecord.FirstName()
        middleName = _deviceRecord.MiddleName()
        lastName = _deviceRecord.LastName()
        // fullName has a setter but no getter, so it is read straight from the other instance's
        // private field, which Kotlin allows inside the same class.
        fullName = _deviceRecord.fullName
        suffix = _deviceRecord.Suffix()
        phoneticName = _deviceRecord.PhoneticFirstName()
        phoneticMiddleName = _deviceRecord.PhoneticMiddleName()
        phoneticLastName = _deviceRecord.PhoneticLastName()
        logoByAB = _deviceRecord.LogoByAB()
        properties.clear()
        // Adds the source's element references to this record's own list, so later appends to
        // either list do not show in the other.
        properties.addAll(_deviceRecord.Properties())
    }

    /**
     * Middle name, prefix, suffix and phonetic fields are not checked, and an empty string counts
     * as present.
     */
    fun IsNameExist(): Boolean {
        return (firstName != null) || (lastName != null) || (fullName != null)
    }

    /**
     * The create event carries only id, lookup key, first, last and full name and the logo, so
     * prefix, middle name, suffix and phonetic names never leave this object. For example, one
     * phone and two emails give four events in all, while two emails alone give none.
     */
    fun SendToJNI() {
        if(IsValid()) {
            eCore.EventSend(eJNIEventABRecordInternalCreate(
                    id,
                    lookupKey,
                    firstName,
                    lastName,
                    fullName,
                    logoByAB
            ))
            properties.forEach { property ->
                eCore.EventSend(eJNIEventABRecordInternalSetProperty(
                        id,
                        property.group.ToValue(),
                        property.key,
                        property.keyName,
                        -1,
                        null,
                        property.value
                ))
            }
        }
    }

    // A record is only sent when it has at least one phone number
    protected fun IsValid(): Boolean {
        // Returns at the first phone property found; email and group entries never make a record
        // valid on their own.
        properties.forEach { v ->
            when(v.group) {
                eABPropertyGroupType.DCPT_PHONE -> {
                    return true
                }
                else -> {}
            }
        }
        return false
    }

    fun Id(): Long{
        return id
    }

    fun LookupKey(): String? {
        return lookupKey
    }

    fun Prefix(): String? {
        return prefix
    }

    fun FirstName(): String? {
        return firstName
    }

    fun MiddleName(): String? {
        return middleName
    }

    fun LastName(): String? {
        return lastName
    }

    fun Suffix(): String? {
        return suffix
    }

    fun PhoneticFirstName(): String? {
        return phoneticName
    }

    fun PhoneticMiddleName(): String? {
        return phoneticMiddleName
    }

    fun PhoneticLastName(): String? {
        return phoneticLastName
    }

    /**
     * Hands out the live list rather than a copy, which is how the data loader appends properties
     * to the record.
     */
    fun Properties(): MutableList<eABRecordProperty> {
        return properties
    }

    fun LogoByAB(): Bitmap? {
        return logoByAB
    }

    fun Prefix(prefix: String?) {
        this.prefix = prefix
    }

    fun FirstName(firstName: String?) {
        this.firstName = firstName
    }

    fun MiddleName(middleName: String?) {
        this.middleName = middleName
    }

    fun LastName(lastName: String?) {
        this.lastName = lastName
    }

    fun FullName(fullName: String?) {
        this.fullName = fullName
    }

    fun Suffix(suffix: String?) {
        this.suffix = suffix
    }

    fun PhoneticFirstName(phoneticName: String?) {
        this.phoneticName = phoneticName
    }

    fun PhoneticMiddleName(phoneticMiddleName: String?) {
        this.phoneticMiddleName = phoneticMiddleName
    }

    fun PhoneticLastName(phoneticLastName: String?) {
        this.phoneticLastName = phoneticLastName
    }

    fun LogoByAB(_logoByAB: Bitmap?) {
        logoByAB = _logoByAB
    }
}
