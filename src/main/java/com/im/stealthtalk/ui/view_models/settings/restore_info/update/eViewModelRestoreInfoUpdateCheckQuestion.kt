/*
 * Binds the shared question check screen to the restore-info check nested in the account control's
 * running update operation, and copies that check's question and answer into the screen when it is
 * found.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionCheckGeneric

/**
 * Answer check of the restore-info check held inside the running update operation.
 */
class eViewModelRestoreInfoUpdateCheckQuestion : eViewModelRestoreInfoQuestionCheckGeneric() {

    override fun OperationCapture() {
        if (eCore.IsInitialized() && eCore.Get().AccountControl().HasOperation()) {
            val opUpdate = eCore.Get().AccountControl().Operation()
            if (opUpdate is eOperationRestoreInfoUpdate && opUpdate.HasOperationRestoreInfoCheck()) {
                operation = opUpdate.OperationRestoreInfoCheck()

                // These are set only when a check was taken; otherwise the question and answer
                // keep their earlier values.
                Question(operation?.Question())
                Answer(operation?.Answer())
            }
        }
    }
}
