package com.im.stealthtalk.api.controls.accounts.types

import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.Locale

/**
 * Countries by ISO code and by dialling code ("+7"), from libphonenumber's region tables. A
 * dialling code shared by several countries gives its main country.
 */
object eCountryRecords {

    @JvmStatic
    fun FindByISOCode(_iso: String): eCountryRecord? {
        val iso = _iso.uppercase(Locale.ROOT)
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso)
        return if (code == 0) null else eCountryRecord(iso, "+$code")
    }

    @JvmStatic
    fun FindByCountryCode(_phoneCode: String): eCountryRecord? {
        val code = _phoneCode.removePrefix("+").toIntOrNull() ?: return null
        val iso = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code)
        // "ZZ" is unknown and "001" a non-geographic code, neither a country.
        return if (iso == "ZZ" || iso == "001") null else eCountryRecord(iso, "+$code")
    }
}
