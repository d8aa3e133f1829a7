/*
 * Device operating systems, with enterprise variants of Android and iOS listed separately from the
 * regular ones.
 */
package com.im.stealthtalk.api.controls.address_book_control.enums

enum class eDeviceOS {
    DEVICE_OS_UNKNOWN,
    DEVICE_OS_ANDROID,
    DEVICE_OS_IOS,
    DEVICE_OS_IOS_ENTERPRISE,
    DEVICE_OS_ANDROID_ENTERPRISE
}
