/*
 * Binds the generic question setup screen to its setup view model and to this flow's question
 * selection destination.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info.setup

import com.im.stealthtalk.R
import com.im.stealthtalk.ui.fragments.settings.restore_info._generic.eFragmentRestoreInfoQuestionSetupGeneric
import com.im.stealthtalk.ui.view_models.settings.restore_info.setup.eViewModelRestoreInfoSetupQuestion

class eFragmentRestoreInfoSetupQuestion :
    eFragmentRestoreInfoQuestionSetupGeneric<eViewModelRestoreInfoSetupQuestion>(eViewModelRestoreInfoSetupQuestion::class.java) {
  /**
   * Tells the generic base which destination opens the question picker.
   */
  override fun GetNavFragmentIdSelectQuestion(): Int =
      R.id.nav_graph_restore_info_setup_question_select
}
