/*
 * Lists the available languages, marks the current one and hands a tapped item to the host's
 * eActionListener. The check rule and the click listener are installed before any item is added.
 * Language names are capitalized in the same way as the current language so that the two compare
 * equal.
 */
package com.im.stealthtalk.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleDividerItemDecoration
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener
import com.im.stealthtalk.ui.recyclerviews.eSimpleRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.settings.eLanguageRecyclerItem
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentSettingsLanguage : eFragment<eFragmentSettingsLanguage.eActionListener, eViewModel>(eActionListener::class.java, eViewModel::class.java)
{
    /**
     * Implemented by the host and obtained through the base class; the fragment itself never
     * switches the language.
     */
    interface eActionListener
    {
        fun OnLanguageSelected(item: eLanguageRecyclerItem)
    }

    /**
     * Assigned in onCreateView; onViewCreated relies on that having run first.
     */
    private lateinit var languagesRecyclerView: eSimpleRecyclerView<eLanguageRecyclerItem>

    override fun onCreateView(_inflater: LayoutInflater, _parent: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        val _view = _inflater.inflate(R.layout.fragment_settings_list, _parent, false)
        languagesRecyclerView = _view.findViewById(R.id.fragment_settings_list)
        // The divider decoration is added each time the view is created, on a freshly inflated
        // list.
        languagesRecyclerView.addItemDecoration(eSimpleDividerItemDecoration(_view.context, true))
        return _view
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)
        var _currentLanguage = eLocalizationControl.LanguageCurrent()
        // Only the first character is title-cased, so "english" becomes "English" and "English" is
        // left unchanged.
        _currentLanguage = _currentLanguage.replaceFirstChar {if (it.isLowerCase()) it.titlecase() else it.toString()}
        languagesRecyclerView.SetCheckActionListener()
        {
            // An item is checked when its content equals the capitalized current language, so both
            // sides must be capitalized the same way for a match.
            _item -> return@SetCheckActionListener _currentLanguage == _item.GetContent()
        }
        languagesRecyclerView.SetItemClickActionListener(object : eItemClickActionListener<eLanguageRecyclerItem>
        {
            override fun OnItemClick(_index: Int, _item: eLanguageRecyclerItem)
            {
                // Only the tapped item is forwarded; its index is ignored.
                GetActionListener().OnLanguageSelected(_item)
            }
        })
        val _languages = eLocalizationControl.LanguagesAvailable()
        for (_language in _languages)
        {
            var _name = _language
            // Uses the same capitalization rule as the current language above, so that the check
            // comparison can succeed.
            _name = _name.replaceFirstChar {if (it.isLowerCase()) it.titlecase() else it.toString()}
            languagesRecyclerView.ItemAdd(eLanguageRecyclerItem(_name))
        }
    }
}
