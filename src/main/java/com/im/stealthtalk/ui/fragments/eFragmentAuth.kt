/*
 * Shows a list of authorization types and passes the chosen one to the host through
 * eActionListener.OnAuthSelected, taking the item's type from AuthType(). IsFirstSetup() checks
 * whether AuthControl's current method is UNDEFINED. The recycler view's listener and the caption
 * chosen in OnLocalizationUpdated both use that same check. On each localization update the
 * caption is reset and every list item is updated by index.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.eAuthTypesRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.authorization.eRecyclerItemAuthType
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentAuth : eFragment<eFragmentAuth.eActionListener, eViewModel>(eActionListener::class.java, eViewModel::class.java) {

    /**
     * Callback the host supplies; it receives the eAuthType of the tapped list item.
     */
    interface eActionListener {
        fun OnAuthSelected(
            _authType: eAuthType
        )
    }

    override fun onCreateView(
        _inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ): View? {
        return _inflater.inflate(
            R.layout.fragment_auth,
            _container,
            false
        );
    }

    override fun onViewCreated(
        _view: View,
        _savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            _view,
            _savedInstanceState
        );

        // The recycler view asks this listener for IsFirstSetup() and reports taps, so both the
        // list and the caption read the same first-setup state.
        requireView().findViewById<eAuthTypesRecyclerView>(R.id.fragment_auth_list).SetActionListener(object : eAuthTypesRecyclerView.eActionListener {
            override fun IsFirstSetup(): Boolean {
                return this@eFragmentAuth.IsFirstSetup();
            }

            override fun OnItemClick(
                _position: Int,
                _item: eRecyclerItemAuthType
            ) {
                val actionListener: eActionListener = GetActionListener();
                actionListener.OnAuthSelected(
                    _item.AuthType()
                );
            }
        });
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated();

        requireView().let {
            // Example: when CurrentMethod() is UNDEFINED the first_setup caption key is used, and
            // for any other method the mode_authorize key is used.
            it.findViewById<TextView>(R.id.fragment_auth_caption).setText(
                eLocalizationControl.Get(
                    if (IsFirstSetup()) {
                        "authorization_type_choice_caption_first_setup";
                    } else {
                        "authorization_type_choice_caption_mode_authorize";
                    }
                )
            );

            // Calls ItemUpdate for each index so every existing item is redrawn after the language
            // changes; the lambda returns false for every item.
            requireView().findViewById<eAuthTypesRecyclerView>(R.id.fragment_auth_list).ItemsForEach { _i: Int, _item: eRecyclerItemAuthType ->
                requireView().findViewById<eAuthTypesRecyclerView>(R.id.fragment_auth_list).ItemUpdate(
                    _i
                );

                return@ItemsForEach false;
            };
        };
    }

    /**
     * Reads the current method on each call, so the result follows any change made in AuthControl
     * between calls.
     */
    private fun IsFirstSetup(): Boolean {
        return (eCore.Get().AuthControl().CurrentMethod() == eAuthType.UNDEFINED);
    }
}
