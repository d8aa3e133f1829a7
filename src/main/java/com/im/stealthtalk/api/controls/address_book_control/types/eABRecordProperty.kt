package com.im.stealthtalk.api.controls.address_book_control.types

import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType

/**
 * One contact property: its group, the provider's type key (keyName is the custom label) and the
 * value.
 */
open class eABRecordProperty(
    val group: eABPropertyGroupType,
    val key: Int,
    val keyName: String?,
    val value: String?
)
