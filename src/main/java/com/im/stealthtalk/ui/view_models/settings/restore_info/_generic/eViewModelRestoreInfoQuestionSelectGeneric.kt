/*
 * Offers a list of selectable restore-info questions and forwards the chosen one to the account
 * control's current operation. Init fills the list with seven localized strings, each looked up by
 * key through eLocalizationControl, and the custom entry comes last. QuestionSelected compares the
 * choice against that same custom entry's localized text, so both methods depend on the same
 * lookup for the match. How a question is applied is left to subclasses through
 * OperationApplyCommonQuestion.
 */
package com.im.stealthtalk.ui.view_models.settings.restore_info._generic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelRestoreInfoQuestionSelectGeneric :
    eViewModel() {

    companion object {

    }


    //--------------------------------------------------------------------------------------------//
    // Data
    //--------------------------------------------------------------------------------------------//

    private val questionList =
        eMutableLiveData<ArrayList<String>>(
            null
        )

    
    //--------------------------------------------------------------------------------------------//
    // Create
    //--------------------------------------------------------------------------------------------//

    fun ObserveQuestionList(
        _owner: LifecycleOwner,
        _observer: Observer<ArrayList<String>>
    ) {

        this.questionList.observe(
            _owner,
            _observer
        )
    }


    //--------------------------------------------------------------------------------------------//
    // Control
    //--------------------------------------------------------------------------------------------//

    fun Init(
    ) {

        // The list order here is the order observers receive. Each call builds a fresh list that
        // replaces the previous one.
        this.questionList.setValue(
            arrayListOf(
                eLocalizationControl.Get("restore_info_setup_question_common_one"),
                eLocalizationControl.Get("restore_info_setup_question_common_two"),
                eLocalizationControl.Get("restore_info_setup_question_common_three"),
                eLocalizationControl.Get("restore_info_setup_question_common_four"),
                eLocalizationControl.Get("restore_info_setup_question_common_five"),
                eLocalizationControl.Get("restore_info_setup_question_common_six"),
                eLocalizationControl.Get("restore_info_setup_question_common_custom")
            )
        )
    }

    fun QuestionSelected(
        _question: String
    ) {

        // When the core is uninitialized or the account control holds no operation, the selection
        // is dropped without any state change or feedback.
        if (eCore.IsInitialized()
            && eCore.Get().AccountControl().HasOperation()
        ) {

            // The custom entry is applied as an empty question
            OperationApplyCommonQuestion(
                eCore.Get().AccountControl().Operation(),
                if (_question == eLocalizationControl.Get("restore_info_setup_question_common_custom"))
                    ""
                else
                    _question
            )
        }

        return
    }

    /**
     * Receives the operation taken from the account control and the question text after the
     * custom-entry mapping.
     */
    protected abstract fun OperationApplyCommonQuestion(
        _operation: eOperation,
        _question: String
    )

}
