/*
 * Holds one address-book contact: ids, names, phone number, status flags, avatar bitmaps and a
 * list of typed properties. LoadFromJNI fills it in bulk from a native record, and the paired
 * getter/setter methods change single fields. Display and search both go through FullName(), which
 * builds a styled name once and caches it in fullNameStyled until LoadFromJNI or FullName(String?)
 * clears it. The builder and those two clearing paths run under the object's monitor.
 * CheckForSearchFilter matches search words against that name and against phone numbers gathered
 * from phoneNumberForSearch and the phone properties.
 */
package com.im.stealthtalk.api.controls.address_book_control

import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.address_book_control.enums.eABRecordType
import com.im.stealthtalk.api.controls.address_book_control.enums.eDeviceOS
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordPropertyPhone
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.jni.events.address_book.eJNIABRecord
import com.im.stealthtalk.ui.utils.eTypefaceSpan

class eABRecord(
    private val uid: Int
) {
    /**
     * Stays -1 until LoadFromJNI or InternalId(Long) sets it.
     */
    private var internalId: Long = -1

    /**
     * Stays -1 until loaded or set; FindByUidTRI in eABRecords compares against this value.
     */
    private var uidTRI: Int = -1
    private var firstName: String? = null
    private var lastName: String? = null
    private var fullName: String? = null
    /**
     * Cache of the result of FullName(); null means the next call rebuilds it.
     */
    private var fullNameStyled: SpannableStringBuilder? = null

    private var phoneNumber: String? = null
    /**
     * Search form of phoneNumber. When it is null, FindAllPhoneNumbers returns an empty list even
     * if phone properties exist.
     */
    private var phoneNumberForSearch: String? = null

    private var logo: Bitmap? = null
    private var logoSmallRounded: Bitmap? = null
    private var isOnline: Boolean = false
    private var isAuthorized: Boolean = false
    private var isPartner: Boolean = false
    private var isFavorite: Boolean = false
    private var isTyping: Boolean = false
    private var verificationType: eVerificationType = eVerificationType.NOT_VERIFIED
    private var deviceOS: eDeviceOS = eDeviceOS.DEVICE_OS_UNKNOWN

    private val properties: MutableList<eABRecordProperty> = mutableListOf()
    private var userMode: eUserMode = eUserMode.PRO_1
    var type: eABRecordType = eABRecordType.LOCAL

    /**
     * Overwrites ids, phone, partner, favorite, verification, names, type and properties from the
     * native record. Online, authorized, typing, device OS, user mode and the bitmaps keep their
     * values.
     */
    fun LoadFromJNI(_jniRecord: eJNIABRecord) {
        fun Internal(_jniRecord: eJNIABRecord) {
            this.internalId = _jniRecord.internalId
            this.uidTRI = _jniRecord.uidTRI
            this.phoneNumber = _jniRecord.phoneNumber
            this.isPartner = _jniRecord.isPartner
            this.isFavorite = _jniRecord.isFavorite
            this.verificationType = eVerificationType.FromValue(_jniRecord.verificationType)

            this.firstName = _jniRecord.firstName
            this.lastName = _jniRecord.lastName
            this.fullName = _jniRecord.fullName
            // Cleared under the same monitor as the @Synchronized FullName methods, so this cannot
            // interleave with a FullName() call that is building the cache.
            synchronized(this) { this.fullNameStyled = null }


            // Trims and keeps only '+', digits and dots, e.g. "+1 (555) 010-22" becomes
            // "+155501022".
            this.phoneNumberForSearch = phoneNumber?.trim()?.replace("[^+\\d.]".toRegex(), "")

            this.type = eABRecordType.FromValue(_jniRecord.abRecordType)

            // Cleared first so repeated loads replace the list rather than append to it.
            this.properties.clear()
            // Phone-group entries become eABRecordPropertyPhone. FindAllPhoneNumbers casts
            // phone-group properties to that type, so this split must stay in step with it.
            _jniRecord.properties?.forEach { jniProp ->
                if (jniProp.group == eABPropertyGroupType.DCPT_PHONE.ToValue())
                    this.properties.add(eABRecordPropertyPhone(jniProp.key, jniProp.keyName, jniProp.value))
                else
                    this.properties.add(eABRecordProperty(
                        eABPropertyGroupType.FromValue(jniProp.group),
                        jniProp.key, jniProp.keyName, jniProp.value))
            }
        }
        Internal(_jniRecord)
    }

    /**
     * Picks the first non-null of first name, last name and phone number, then the first
     * property's value. Returns null only when all three are missing and there are no properties.
     */
    fun ShortName() : String? {
        fun Internal() : String? {
            if (null != this.firstName)
                return this.firstName!!
            else if (null != this.lastName)
                return this.lastName!!
            else if (null != this.phoneNumber)
                return this.phoneNumber!!
            else if (this.properties.isNotEmpty())
                return this.properties[0].value
            else
                return null
        }
        return Internal()
    }

    /**
     * Returns the cache when it is set. Otherwise it builds from, in order, fullName, first/last
     * name, phone number, then the first email property, and stores the result.
     */
    @Synchronized
    fun FullName() : SpannableStringBuilder {
        fun Internal() : SpannableStringBuilder {

            val firstNameFont : String?
            val lastNameFont : String?
            var mPhoneNumberValue = ""

            // Build type of this flavour; only the enterprise build uses the Futura fonts
            when (" ") {
                "enterprise" -> {
                    firstNameFont = "futura_book_c.ttf"
                    lastNameFont = "futura_medium_c.ttf"
                }
                else -> {
                    firstNameFont = "Roboto_Regular.ttf"
                    lastNameFont = "Roboto_Medium.ttf"
                }
            }

            // Built once and reused. FullName(String?) and LoadFromJNI clear the cache; the other
            // name and phone setters leave it as is.
            if (this.fullNameStyled == null) {
                this.fullNameStyled =
                    if (this.fullName != null) {

                        // Splits on the last space. For "Anna Maria Lee" the index is 10, so "Anna
                        // Maria" gets the first-name font and "Lee" the last-name font; the space
                        // itself gets no span.
                        val firstIndexOfSpace = this.fullName!!.lastIndexOf(" ")

                        val styledString = SpannableStringBuilder(this.fullName)
                        if (firstIndexOfSpace >= 0) {
                            styledString.setSpan(
                                eTypefaceSpan(firstNameFont),
                                0, firstIndexOfSpace,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            styledString.setSpan(
                                eTypefaceSpan(lastNameFont),
                                firstIndexOfSpace + 1,
                                this.fullName!!.length,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                        }
                        else {
                            // With no space, e.g. "Cher", the whole text uses the last-name font.
                            styledString.setSpan(
                                eTypefaceSpan(lastNameFont),
                                0,
                                this.fullName!!.length,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                        }
                        styledString
                    }
                    else if (this.firstName != null || this.lastName != null)
                        // Joins the parts with one space only when both exist, e.g. "Ann" and
                        // "Lee" give "Ann Lee".
                        SpannableStringBuilder(
                            String.format(
                                "%s%s%s",
                                this.firstName ?: "",
                                if (this.firstName != null && this.lastName != null) " " else "",
                                this.lastName ?: ""
                            )
                        ).also {
                            if (firstName != null)
                                it.setSpan(
                                    eTypefaceSpan(firstNameFont),
                                    0,
                                    firstName!!.length,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                            if (lastName != null)
                                // The last-name span starts at firstName's length, so for "Ann
                                // Lee" it covers 3..7, including the separating space.
                                it.setSpan(
                                    eTypefaceSpan(lastNameFont),
                                    firstName?.length ?: 0,
                                    it.length,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                        }
                    else if (this.phoneNumber != null) {
                        // A leading "00" becomes "+" and the rest is stripped to digits, '+' and
                        // dots: "0049 30-123" gives "+4930123". Other numbers are shown unchanged.
                        mPhoneNumberValue =
                            if (this.phoneNumber!!.startsWith("00"))
                                "+" + this.phoneNumber!!.substring(2).replace("[^+\\d.]".toRegex(), "")
                            else
                                this.phoneNumber!!
                        SpannableStringBuilder(mPhoneNumberValue)
                    } else {
                        // Falls back to the first DCPT_EMAIL property, or empty text if there is
                        // none.
                        val emailAddr =
                            GetPropertyValueFirst(eABPropertyGroupType.DCPT_EMAIL) ?: ""
                        SpannableStringBuilder(emailAddr)
                    }

            }

            // Every branch above assigns a builder, so the elvis only satisfies the nullable type.
            return this.fullNameStyled ?: SpannableStringBuilder("")
        }
        return Internal()
    }

    /**
     * Returns true for null or blank input. Otherwise it returns true as soon as any search word
     * is a case-insensitive prefix of a name word or a substring of a phone number. Example: "jo
     * 999" matches "John Smith" through "jo".
     */
    fun CheckForSearchFilter(s: String?) : Boolean {
        fun Internal(s: String?) : Boolean {
            s?.let { search ->
                if (search.isNotBlank()) {
                    val words = TextUtils.split(search, " ").filter { it.isNotEmpty() }

                    val recordFullName = FullName().toString()

                    // Turns every whitespace character into a space before splitting, so tabs or
                    // line breaks inside the name also separate words.
                    val recordFullNameWords = TextUtils.split(recordFullName.replace("\\s".toRegex(), " ").trim(), " ")

                    words.forEach { word ->
                        if (Find(recordFullNameWords, word))
                            return true
                    }

                    // try to check for phone numbers
                    val recordPhoneNumbers = FindAllPhoneNumbers()
                    // Phone matching runs only after no search word matched the name.
                    if (recordPhoneNumbers.isNotEmpty()) {
                        words.forEach { word ->
                            if (FindPhones(recordPhoneNumbers, word))
                                return true
                        }
                    }
                    return false
                }
                else
                    return true
            }
            return true
        }
        return Internal(s)
    }

    /**
     * Case-insensitive prefix test: "sm" matches "Smith" but "ith" does not.
     */
    private fun Find(words: Array<String>, word: String) : Boolean {
        words.forEach { w ->
            if (w.startsWith(word, true))
                return true
        }
        return false
    }

    /**
     * Case-insensitive substring test, so "0100" matches anywhere inside a stored number.
     */
    private fun FindPhones(phones: List<String>, word: String) : Boolean {
        phones.forEach { w ->
            if (w.contains(word, true))
                return true
        }
        return false
    }

    private fun GetPropertyValueFirst(type: eABPropertyGroupType) : String? {
        val property = properties.firstOrNull {  it.group == type }
        return property?.value
    }

    /**
     * Setting a logo always drops the rounded thumbnail, so the thumbnail must be set again
     * afterwards.
     */
    fun Logo(logo: Bitmap?) {
        this.logo = logo
        this.logoSmallRounded = null
    }
    /**
     * The thumbnail is kept only while a logo is set; with no logo, or a null argument, it ends up
     * null.
     */
    fun LogoSmallRounded(logoSmallRounded: Bitmap?) {
        this.logoSmallRounded = null
        if (this.logo != null && logoSmallRounded != null)
            this.logoSmallRounded = logoSmallRounded
    }

    /**
     * Trims the new name and drops the cached styled name so the next FullName() rebuilds it.
     */
    @Synchronized
    fun FullName(s: String?) {
        this.fullName = s?.trim()
        this.fullNameStyled = null
    }

    /**
     * True when a DCPT_GROUP property's value equals the id's decimal text, e.g. id 12 matches
     * "12" but not "012".
     */
    fun MembershipExist(id: Long): Boolean {
        fun Internal(id: Long): Boolean {
            if (this.properties.isEmpty())
                return false

            this.properties.forEach { property ->
                if (property.group == eABPropertyGroupType.DCPT_GROUP) {
                    if (property.value == id.toString())
                        return true
                }
            }
            return false
        }
        return Internal(id)
    }

    /**
     * Starts with phoneNumberForSearch, then adds the search form of each phone property and skips
     * nulls. Nothing is collected if the main search number is null.
     */
    private fun FindAllPhoneNumbers() : List<String> {
        val phones = mutableListOf<String>()
        this.phoneNumberForSearch?.let {
            phones.add(it)
            if (this.properties.isNotEmpty()) {
                this.properties.forEach { pr ->
                    if (pr.group == eABPropertyGroupType.DCPT_PHONE) {
                        phones.add((pr as eABRecordPropertyPhone).phoneNumberForSearch ?: return@forEach)
                    }
                }
            }
        }
        return phones
    }

    /**
     * This search form keeps only digits and dots, unlike LoadFromJNI, so "+1 555" becomes "1555".
     * The cached styled name is not cleared.
     */
    fun PhoneNumber(_phoneNumber: String) {
        this.phoneNumber = _phoneNumber
        this.phoneNumberForSearch = _phoneNumber.trim().replace("[^\\d.]".toRegex(), "")
    }

    /**
     * Shows a leading "00" as "+" and keeps the rest as is: "0044 20" becomes "+44 20".
     */
    fun PhoneNumber() : String? {
        fun Internal() : String? {
            if (this.phoneNumber != null && this.phoneNumber!!.startsWith("00"))
                return this.phoneNumber!!.replaceRange(0..1, "+")

            return this.phoneNumber
        }
        return Internal()
    }

    /**
     * Logs the main fields, then one debug line per property.
     */
    fun Dump()
    {
        eLog.DEBUG("eABRecord", "[Dump] uid/$uid, uidTRI/$uidTRI, firstName/$firstName, lastName/$lastName, phoneNumber/$phoneNumber, isPartner/$isPartner")

        this.properties.forEach { p ->
            eLog.DEBUG("eABRecord", "[Dump record[uid/$uid] property] group/${p.group}, key/${p.key}, keyName/${p.keyName}, value/${p.value}")
        }
    }

    fun InternalId() : Long { return this.internalId }
    fun Uid() : Int { return this.uid }
    fun UidTRI() : Int { return this.uidTRI }
    fun FirstName() : String? { return this.firstName }
    fun LastName() : String? { return this.lastName }
    /**
     * Returns the list itself, so edits by callers change this record's properties.
     */
    fun Properties() : MutableList<eABRecordProperty> { return this.properties }
    fun Logo() : Bitmap? { return this.logo }
    fun LogoSmallRounded() : Bitmap? { return this.logoSmallRounded }

    fun IsTyping() : Boolean { return this.isTyping }
    fun IsAuthorized() : Boolean { return this.isAuthorized }
    fun IsOnline() : Boolean { return this.isOnline }
    fun IsFavorite() : Boolean { return  this.isFavorite }
    fun IsPartner() : Boolean { return this.isPartner }

    fun VerificationType() : eVerificationType { return this.verificationType }
    fun DeviceOS() : eDeviceOS { return this.deviceOS }

    fun UserMode() : eUserMode { return this.userMode }

    fun InternalId(_internalId: Long) { this.internalId = _internalId }
    fun FirstName(_firstName: String?) { this.firstName = _firstName }
    fun LastName(_lastName: String?) { this.lastName = _lastName }
    fun UidTRI(_uidTRI: Int) { this.uidTRI = _uidTRI }
    fun IsTyping(_isTyping: Boolean) { this.isTyping = _isTyping }
    fun IsAuthorized(_isAuthorized: Boolean) { this.isAuthorized = _isAuthorized }
    fun IsOnline(_isOnline: Boolean) { this.isOnline = _isOnline }
    fun IsFavorite(_isFavorite: Boolean) { this.isFavorite = _isFavorite }
    fun IsPartner(_isPartner: Boolean) { this.isPartner = _isPartner }

    fun VerificationType(_vt: eVerificationType) { this.verificationType = _vt }
    fun DeviceOS(_deviceOS: eDeviceOS) { this.deviceOS = _deviceOS }

    fun UserMode(_userMode: eUserMode) { this.userMode = _userMode }

    companion object
}
