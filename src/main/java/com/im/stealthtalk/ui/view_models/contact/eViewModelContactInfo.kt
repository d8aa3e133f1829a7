package com.im.stealthtalk.ui.view_models.contact

import com.im.stealthtalk.api.controls.invite_control.eCtrlInvite
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModelCallABRecord

/**
 * View model of the contact card activity: the shown record and its invite action.
 */
class eViewModelContactInfo : eViewModelCallABRecord()
{
    /**
     * Does nothing while no record is held; the invite control skips records without a phone.
     */
    fun OnInviteClick()
    {
        Record()?.let { eCore.Get().InviteControl().Invite(it, eCtrlInvite.eInviteSource.USER_INFO) }
    }

    companion object
}
