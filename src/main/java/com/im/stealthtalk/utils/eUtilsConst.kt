package com.im.stealthtalk.utils

import com.im.stealthtalk.BuildConfig
import java.util.UUID

/**
 * Build flags derived from BuildConfig, the id checks shared by the controls and the BLE
 * characteristic ids that the in-person verification client and server agree on.
 */
object eUtilsConst {

    val IsDebug: Boolean = BuildConfig.DEBUG

    val IsRelease: Boolean = !BuildConfig.DEBUG

    /** The prod build type is the one that talks to the master servers. */
    val IsMasterRelease: Boolean = IsRelease && BuildConfig.BUILD_TYPE == "prod"

    /** Every flavour other than the public StealthTalk one is an enterprise build. */
    val IsEnterprise: Boolean = BuildConfig.FLAVOR != "StealthTalk"

    val IsEnterpriseProd: Boolean = IsEnterprise && BuildConfig.BUILD_TYPE == "prod"

    val isEnterprise: Boolean get() = IsEnterprise

    val isDebug: Boolean get() = IsDebug

    val CHARACTERISTIC_READ_UUID: UUID = UUID.fromString("6b0f3a52-0d3e-4c57-9a4f-2e61c5d0a101")

    val CHARACTERISTIC_WRITE_UUID: UUID = UUID.fromString("6b0f3a52-0d3e-4c57-9a4f-2e61c5d0a102")

    /** -1 marks a missing id; null is not valid either. */
    fun IsValidId(_id: Int?): Boolean = _id != null && _id != -1

    fun IsNotValidId(_id: Int?): Boolean = !IsValidId(_id)
}
