/*
 * Collects a new security question and answer for the current restore-info update operation. Init
 * binds the operation and fills the form with the question and answer it already holds.
 * QuestionApply hands the new pair to the operation and then reloads both fields from it.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionSetupGeneric

class eViewModelRestoreInfoUpdateSetupQuestion : eViewModelRestoreInfoQuestionSetupGeneric() {

    /**
     * Set only by Init, so QuestionApply must not run unless Init returned true.
     */
    private lateinit var operation: eOperationRestoreInfoUpdate

    private val TAG = "eViewModelRestoreInfoSetupQuestion"

    override fun Init() : Boolean {
        eLog.DEBUG(TAG, "[Init]")

        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val currentOperation = eCore.Get().AccountControl().Operation()
                if (currentOperation is eOperationRestoreInfoUpdate) {
                    operation = currentOperation
                    eLog.DEBUG(TAG, "[Init] question/${operation.Question()}")

                    Question(operation.Question())
                    Answer(operation.Answer())
                }
            }
        }

        return ::operation.isInitialized
    }

    /**
     * The fields are reloaded from the operation after setup, so they show what the operation
     * stored and not only what was typed.
     */
    override fun QuestionApply(_question: String, _answer: String) {
        operation.QuestionSetup(
            _question,
            _answer
        )
        Question(operation.Question())
        Answer(operation.Answer())
    }

}
