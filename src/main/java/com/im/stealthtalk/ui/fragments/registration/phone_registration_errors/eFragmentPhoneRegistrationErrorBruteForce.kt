/*
 * Shows the brute-force phone registration warning using the generic warning fragment. The
 * overrides supply no icon id, no primary button text and no label text, so all other behaviour
 * comes from the base.
 */
package com.im.stealthtalk.ui.fragments.registration.phone_registration_errors

import com.im.stealthtalk.ui.fragments.eFragmentWarning
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModelWarning

class eFragmentPhoneRegistrationErrorBruteForce: eFragmentWarning<eViewModelWarning>(eViewModelWarning::class.java) {
    override fun IconSrcResourceId(): Int {
        return Int.INVALID_ID
    }

    override fun ButtonPrimaryLocalizedText(): String? {
        return null
    }

    override fun LabelLocalizedText(): String? {
        return null
    }
}
