/*
 * Shows every eAuthDropTimeout value as a row in a list, marks the one equal to the timeout stored
 * in the application settings and reports a tapped row's timeout to the host through
 * eActionListener. onCreateView inflates the list and adds dividers. onViewCreated relies on the
 * list being set by then and installs the click and check listeners before adding the rows.
 */
package com.im.stealthtalk.ui.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.settings_control.enums.eAuthDropTimeout
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleDividerItemDecoration
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemClickActionListener
import com.im.stealthtalk.ui.recyclerviews.eSimpleRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.settings.eRecyclerItemAuthDropTimeout
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentSettingsAuthorizationDropTimeout : eFragment<eFragmentSettingsAuthorizationDropTimeout.eActionListener, eViewModel>(eActionListener::class.java, eViewModel::class.java)
{
    /**
     * Assigned in onCreateView and used in onViewCreated. Reading it before onCreateView runs
     * throws, as with any lateinit property.
     */
    private lateinit var authTimeoutRecyclerView: eSimpleRecyclerView<eRecyclerItemAuthDropTimeout>


    override fun onCreateView(_inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View
    {
        val view: View = _inflater.inflate(R.layout.fragment_settings_list, parent, false)

        authTimeoutRecyclerView = view.findViewById(R.id.fragment_settings_list)
        authTimeoutRecyclerView.addItemDecoration(eSimpleDividerItemDecoration(authTimeoutRecyclerView.context, true))

        return view
    }

    override fun onViewCreated(_view: View, bundle: Bundle?)
    {
        super.onViewCreated(_view, bundle)

        authTimeoutRecyclerView.SetItemClickActionListener(object : eItemClickActionListener<eRecyclerItemAuthDropTimeout>
        {
            override fun OnItemClick(_position: Int, _item: eRecyclerItemAuthDropTimeout)
            {
                // The fragment does not store the choice itself. Only the host receiving
                // OnAuthTimeoutSelected acts on it.
                GetActionListener().OnAuthTimeoutSelected(_item.AuthDropTimeout())
            }
        })

        // A row is checked when its timeout equals dropAuthTimeout in the shared application
        // settings. Enum constants are distinct, so at most one row matches.
        authTimeoutRecyclerView.SetCheckActionListener { it.AuthDropTimeout() == eCore.Get().SettingsControl().settingsApplication.dropAuthTimeout }

        // One row per constant, in the enum's declaration order.
        for (timeout in eAuthDropTimeout.values())
        {
            authTimeoutRecyclerView.ItemAdd(eRecyclerItemAuthDropTimeout(timeout))
        }
    }

    interface eActionListener
    {
        fun OnAuthTimeoutSelected(authTimeout: eAuthDropTimeout)
    }
}
