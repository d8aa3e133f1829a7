/*
 * Shows a list of security questions from a generic view model and hands the question the user
 * taps back to that view model, then returns to the previous screen. onCreateView only inflates
 * the layout. onViewCreated finds the list, decorates it and attaches the click listener. It then
 * subscribes to the question-list stream and only afterwards calls Init, so a list published
 * during Init still reaches the screen.
 */
package com.im.stealthtalk.ui.fragments.settings.restore_info._generic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleDividerItemDecoration
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener
import com.im.stealthtalk.ui.recyclerviews.eSimpleRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.settings.eRecyclerItemRestoreInfoQuestion
import com.im.stealthtalk.ui.view_models.settings.restore_info._generic.eViewModelRestoreInfoQuestionSelectGeneric

abstract class eFragmentRestoreInfoQuestionSelectGeneric<
        eViewModelRestoreInfoQuestionSelectType : eViewModelRestoreInfoQuestionSelectGeneric>
    /**
     * класс отвечающий за UI выбора проверочного вопроса
     */(_viewModelQuestionSelectClazz : Class<eViewModelRestoreInfoQuestionSelectType>)
    : eFragment<Any, eViewModelRestoreInfoQuestionSelectType>(null, _viewModelQuestionSelectClazz)
{
    companion object

    // список
    private var list : eSimpleRecyclerView<eRecyclerItemRestoreInfoQuestion>? = null

    override fun onCreateView(_inflater: LayoutInflater, _parent: ViewGroup?, savedInstanceState: Bundle?): View? = _inflater.inflate(R.layout.fragment_settings_list, _parent, false)

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, savedInstanceState)

        // список вопросов
        list = _rootView.findViewById(R.id.fragment_settings_list)
        // настройка списка
        list?.apply {
            addItemDecoration(eSimpleDividerItemDecoration(context, true))
            // listener is a property set at construction, so it is ready by the time the view is
            // created, even though it is declared further down.
            SetItemClickActionListener(listener)
        }

        // конфигурация
        GetViewModel().ObserveQuestionList(viewLifecycleOwner) { OnQuestionListUpdate(it) }
        GetViewModel().Init()
    }

    /**
     * при обновлении списка вопросов
     */
    private fun OnQuestionListUpdate(_list : ArrayList<out String?>?)
    {
        // Nothing is added if the layout gave no list or the stream delivers null.
        if(list == null || _list == null) return

        // добавить в список
        for(question in _list) {
            // Null entries are skipped, so a list like ["a", null, "b"] yields two rows.
            if(question == null) continue
            // Rows are appended to whatever the list already holds; nothing here clears it first.
            list?.ItemAdd(eRecyclerItemRestoreInfoQuestion(question))
        }
    }

    /**
     * нажатие на пункт списка
     */
    val listener = object : eItemClickActionListener<eRecyclerItemRestoreInfoQuestion> {
        // The question text reaches the view model before navigateUp, so it is recorded before
        // this screen is left; the index is not used.
        override fun OnItemClick(_index : Int, _item : eRecyclerItemRestoreInfoQuestion)
        {
            // отправить вопрос и вернуться на предыдущий экран
            GetViewModel().QuestionSelected(_item.question)

            // назад
            findNavController().navigateUp()
        }
    }
}
