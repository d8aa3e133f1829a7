package com.im.stealthtalk.ui.view_models.adress_book

import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel

/**
 * Contacts permission explanation page; the grant result reaches the lists as event 408.
 */
class eViewModelAddressBookContactsExplanation : eViewModel()
{
    fun PermissionRequest()
    {
        eCore.Get().AddressBookControl().PermissionRequest()
    }

    companion object
}
