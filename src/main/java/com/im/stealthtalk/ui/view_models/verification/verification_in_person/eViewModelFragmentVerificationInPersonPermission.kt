package com.im.stealthtalk.ui.view_models.verification.verification_in_person

import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.controls.verification_control.types.in_person.eVerificationInPerson
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel

/**
 * Permission description screen of in-person verification.
 */
class eViewModelFragmentVerificationInPersonPermission : eViewModel()
{
    private val TAG = "eViewModelFragmentVerificationInPersonPermission"

    /**
     * Lets the active in-person verification resume the step that waited for the description.
     * Does nothing unless the active verification is IN_PERSON.
     */
    fun Proceed()
    {
        eLog.DEBUG(TAG, "[Proceed]")
        val control = eCore.Get().VerificationControl()
        if (control.HasActiveVerification() && control.Verification().Type() == eVerificationType.IN_PERSON)
            (control.Verification() as eVerificationInPerson).PermissionViewed()
    }
}
