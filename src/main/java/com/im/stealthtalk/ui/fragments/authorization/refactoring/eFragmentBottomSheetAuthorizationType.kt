/*
 * A bottom sheet that lets the user pick one of exactly three authorization types passed in
 * through its arguments. The caller stores an ArrayList of eAuthType under ARGUMENT_KEY and
 * registers a listener with AuthorizationSelectedListener. onViewCreated then labels three text
 * views with each type's Lcz() text and wires each one to report its type and close the sheet. If
 * the arguments are missing, are not a list, or do not hold three items, the options keep their
 * layout text and do nothing on tap.
 */
package com.im.stealthtalk.ui.fragments.authorization.refactoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog

import java.io.Serializable

class eFragmentBottomSheetAuthorizationType : BottomSheetDialogFragment()
{
    private val TAG = "eFragmentBottomSheetAuthorizationType"
    companion object
    {
        // Bundle key under which the caller stores the ArrayList of auth types.
        const val ARGUMENT_KEY= "com.app.stealthtalk.auth_types"
    }

    /**
     * Null until AuthorizationSelectedListener is called; taps made before then still dismiss the
     * sheet but report nothing.
     */
    private var selectionListener: eAuthorizationTypeChangeListener? = null

    interface eAuthorizationTypeChangeListener
    {
        fun OnAuthorizationTypeSelected(_authzType: eAuthType)
    }

    override fun onCreateView(
        _inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        return _inflater.inflate(R.layout.fragment_authorization_type_selector, container, false)
    }

    override fun onViewCreated(_view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, savedInstanceState)
        _view.findViewById<TextView>(R.id.fragment_authorization_type_selector_title).text =
            eLocalizationControl.Get("authorization_setup_passcode_selector_title")

        arguments?.let{ bundle ->
            if(!bundle.containsKey(ARGUMENT_KEY))
                // This is a non-local return out of onViewCreated through the inline let, so the
                // title set above stays in place.
                return
            eLog.DEBUG(TAG, "[onViewCreated] has args")
            val serializable: Serializable? = bundle.getSerializable(ARGUMENT_KEY)
            if(serializable is ArrayList<*>)
            {
                eLog.DEBUG(TAG, "[onViewCreated] has args as list")
                val list: ArrayList<*> = serializable
                // Any size other than three leaves the options unlabelled and with no click
                // handling. Each element is cast to eAuthType, so a list holding other types
                // throws a ClassCastException here.
                if(list.size == 3)
                {
                    eLog.DEBUG(TAG, "[onViewCreated] has 3 auth types")
                    _view.findViewById<TextView>(R.id.fragment_authorization_type_selector_type_first).apply {
                        text = (list[0] as eAuthType).Lcz()
                        setOnClickListener{
                            selectionListener?.OnAuthorizationTypeSelected(list[0] as eAuthType)
                            dismiss()
                        }
                    }
                    _view.findViewById<TextView>(R.id.fragment_authorization_type_selector_type_second).apply {
                        text = (list[1] as eAuthType).Lcz()
                        setOnClickListener{
                            selectionListener?.OnAuthorizationTypeSelected(list[1] as eAuthType)
                            dismiss()
                        }
                    }
                    _view.findViewById<TextView>(R.id.fragment_authorization_type_selector_type_third).apply {
                        text = (list[2] as eAuthType).Lcz()
                        setOnClickListener{
                            selectionListener?.OnAuthorizationTypeSelected(list[2] as eAuthType)
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    fun AuthorizationSelectedListener(_listener: eAuthorizationTypeChangeListener)
    {
        selectionListener = _listener
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
