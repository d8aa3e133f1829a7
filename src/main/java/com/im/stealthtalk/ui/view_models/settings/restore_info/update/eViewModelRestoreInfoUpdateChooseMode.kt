/*
 * Lets the user choose whether to change the security question or the email of the account
 * control's current restore-info update operation. Init binds that operation and publishes its
 * current masked email and question for observers. The two selection methods pass the chosen mode
 * back to the operation. Nothing is started here, so Init returns false unless an update operation
 * is already current.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info.update

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.account_control.types.eOperationRestoreInfoUpdate
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelRestoreInfoUpdateChooseMode : eViewModel() {

    /**
     * Stays null when no update operation is current, and both selection methods then do nothing.
     */
    private var operation: eOperationRestoreInfoUpdate? = null

    private val emailMaskedLiveData = eMutableLiveData<String>()
    private val questionLiveData = eMutableLiveData<String>()

    fun ObserveEmailMasked(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) {
        emailMaskedLiveData.observe(
            _owner, _observer
        )
    }

    fun ObserveQuestion(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) {
        questionLiveData.observe(
            _owner, _observer
        )
    }

    fun Init() : Boolean {
        if(eCore.Get().AccountControl().HasOperation()) {
            val currentOperation = eCore.Get().AccountControl().Operation()
            if(currentOperation is eOperationRestoreInfoUpdate) {
                operation = currentOperation
                // Both values are set once, in Init. Later changes inside the operation are not
                // pushed to these observers.
                emailMaskedLiveData.setValue(operation!!.emailMaskedCurrent)
                questionLiveData.setValue(operation!!.questionCurrent)
            }
        }

        return operation != null
    }

    fun OnQuestionUpdateSelected() {
        operation?.UpdateMode(eOperationRestoreInfoUpdate.eUpdateMode.UPDATE_QUESTION)
    }

    fun OnEmailUpdateSelected() {
        operation?.UpdateMode(eOperationRestoreInfoUpdate.eUpdateMode.UPDATE_EMAIL)
    }

}
