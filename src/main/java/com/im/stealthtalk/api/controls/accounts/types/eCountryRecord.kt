/*
 * Pairs a country's iso value with its phone code, both non-null strings.
 */
package com.im.stealthtalk.api.controls.accounts.types

data class eCountryRecord(
    val iso: String,
    val phoneCode: String
)
