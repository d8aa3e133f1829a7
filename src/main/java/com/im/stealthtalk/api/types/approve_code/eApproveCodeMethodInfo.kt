/*
 * Pairs each approval-code method with the data needed to use it. SMS carries a phone number and
 * email an address, each with an action id that defaults to 0. Hyper ID carries an action string,
 * while OTP and invalid carry nothing. The base property method links each subtype to its enum
 * constant.
 */
package com.im.stealthtalk.api.types.approve_code

sealed class eApproveCodeMethodInfo(val method: eApproveCodeMethod) {

    object eInvalid : eApproveCodeMethodInfo(eApproveCodeMethod.INVALID)

    data class eSMS(
            val phoneNumber: String?,
            val actionId: Long = 0
    ) : eApproveCodeMethodInfo(eApproveCodeMethod.SMS)

    data class eEmail(
            val email: String?,
            val actionId: Long = 0
    ) : eApproveCodeMethodInfo(eApproveCodeMethod.EMAIL)

    object eOTP : eApproveCodeMethodInfo(eApproveCodeMethod.ONE_TIME_PASSWORD)

    data class eHyperId(
            val action: String?
    ) : eApproveCodeMethodInfo(eApproveCodeMethod.HYPER_ID_AUTHENTICATOR)
}
