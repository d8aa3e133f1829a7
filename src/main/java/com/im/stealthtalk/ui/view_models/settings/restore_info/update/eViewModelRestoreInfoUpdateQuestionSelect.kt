package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionSelectGeneric

/**
 * Question pick of the update flow; it goes to the running restore-info update operation.
 */
class eViewModelRestoreInfoUpdateQuestionSelect : eViewModelRestoreInfoQuestionSelectGeneric() {

    override fun OperationApplyCommonQuestion(_operation: eOperation, _question: String) {
        if (_operation is eOperationRestoreInfoUpdate) {
            _operation.QuestionCommonSelected(_question)
        }
    }
}
