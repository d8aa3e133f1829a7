package com.im.stealthtalk.ui.view_models.settings.restore_info.setup

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionSelectGeneric

/**
 * Question pick of the setup flow; it goes to the running restore-info setup operation.
 */
class eViewModelRestoreInfoSetupQuestionSelect : eViewModelRestoreInfoQuestionSelectGeneric() {

    override fun OperationApplyCommonQuestion(_operation: eOperation, _question: String) {
        if (_operation is eOperationRestoreInfoSetup) {
            _operation.QuestionCommonSelected(_question)
        }
    }
}
