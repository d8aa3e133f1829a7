/*
 * Drives the question step of restore-info setup. Init attaches to a running setup operation and
 * loads its stored question and answer into the generic base through Question and Answer.
 * QuestionApply hands the new pair to the operation and reloads both values from it, so the screen
 * shows what the operation kept. Because operation is lateinit, QuestionApply requires a
 * successful Init first.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.setup

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoSetup
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionSetupGeneric

class eViewModelRestoreInfoSetupQuestion:
    eViewModelRestoreInfoQuestionSetupGeneric()
{

    private lateinit var operation: eOperationRestoreInfoSetup
    private val TAG: String = "eViewModelRestoreInfoSetupQuestion"


    /**
     * This returns false when the core is not initialized or no setup operation is running; it
     * never starts an operation itself.
     */
    override fun Init() : Boolean {
        eLog.DEBUG(TAG, "[Init]")

        if(eCore.IsInitialized()) {
            if (eCore.Get().AccountControl().HasOperation()) {
                val operation = eCore.Get().AccountControl().Operation()

                if (operation is eOperationRestoreInfoSetup) {
                    this.operation = operation

                    eLog.DEBUG(TAG, "[Init] question/" + operation.Question())

                    Question(operation.Question())
                    Answer(operation.Answer())
                }
            }
        }

        return(::operation.isInitialized)
    }

    override fun QuestionApply(_question: String, _answer: String) {
        operation.also { operation: eOperationRestoreInfoSetup ->
            operation.QuestionSetup(_question, _answer)
            // Both values are re-read after QuestionSetup instead of reusing the arguments, so any
            // change the operation makes shows up on screen.
            Question(operation.Question())
            Answer(operation.Answer())
        }
    }
}
