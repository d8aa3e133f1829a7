package com.im.stealthtalk.ui.view_models.account_create.register

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel

/**
 * Final registration screen; tells whether recovery info is already set up.
 */
class eViewModelRegistrationComplete : eViewModel()
{
    fun IsRestoreInfoAvailable(): Boolean
    {
        // Reports false rather than touching the core before it exists.
        if (!eCore.IsInitialized()) return false
        return eCore.Get().AccountControl().RestoreInfo().IsAvailable()
    }

    companion object
}
