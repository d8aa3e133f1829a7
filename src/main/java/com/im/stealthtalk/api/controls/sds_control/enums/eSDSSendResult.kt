/*
 * Enumerates the outcomes of a send: success, a restricted failure, or any other failure.
 */
package com.im.stealthtalk.api.controls.sds_control.enums

enum class eSDSSendResult {

    OK,

    FAIL_RESTRICTED,
    FAIL_OTHER

}
