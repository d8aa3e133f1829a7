/*
 * Reuses the generic security-question setup screen in the update flow, supplying its view model
 * class and, through the override, this graph's question selection destination.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.update

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoQuestionSetupGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdateSetupQuestion

class eFragmentRestoreInfoUpdateSetupQuestion : eFragmentRestoreInfoQuestionSetupGeneric<eViewModelRestoreInfoUpdateSetupQuestion>(_viewModelQuestionClazz = eViewModelRestoreInfoUpdateSetupQuestion::class.java) {
    /**
     * This returns a destination id, not an action id.
     */
    override fun GetNavFragmentIdSelectQuestion(): Int {
        return R.id.nav_graph_restore_info_update_question_select
    }
}
