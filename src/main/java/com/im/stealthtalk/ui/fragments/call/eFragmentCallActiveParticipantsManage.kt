/*
 * Shows the participants of an active call and offers an options-menu item for adding a
 * participant. onCreateView turns on the options menu and keeps the list view. onViewCreated
 * subscribes to the view model's participant list and then calls Init. Each update invalidates the
 * menu, so the add item's visibility is worked out again from IsPossibleToAddNewParticipant, and
 * then fills or clears the list.
 */
package com.im.stealthtalk.ui.fragments.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.aCallActiveContactAttach
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recyclerviews.eCallActiveParticipantsRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.call.eCallActiveParticipantItem
import com.im.stealthtalk.ui.view_models.call.eViewModelFragmentCallActiveParticipantsManage

class eFragmentCallActiveParticipantsManage : eFragment<Any, eViewModelFragmentCallActiveParticipantsManage>(null, eViewModelFragmentCallActiveParticipantsManage::class.java)
{
    /**
     * Assigned in onCreateView and null before that; updates are skipped while it is null.
     */
    private var listView: eCallActiveParticipantsRecyclerView? = null

    //##############################################################################
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
    {
        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true)
        val _view = _inflater.inflate(R.layout.fragment_call_active_participants_manage, _container, false)
        eLog.DEBUG("eFragmentCallActiveParticipantsManage", "[onCreateView]")
        listView = _view?.findViewById<eCallActiveParticipantsRecyclerView>(R.id.fragment_call_active_participants_manage_list)
        return _view
    }

    //##############################################################################
    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        eLog.DEBUG("eFragmentCallActiveParticipantsManage", "[onViewCreated]")

        // The observer is registered before Init, so data produced during Init reaches
        // OnParticipantsUpdate. It is bound to the view lifecycle, so delivery stops once the view
        // is destroyed.
        GetViewModel().ObserveParticipants(viewLifecycleOwner) { _participants: List<eCallActiveParticipantItem>? -> OnParticipantsUpdate(_participants) }

        GetViewModel().Init()
    }

    //##############################################################################
    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater)
    {
        _inflater.inflate(R.menu.participants, _menu)
        val _menuItem: MenuItem? = _menu.findItem(R.id.menu_call_participants)
        if (_menuItem != null)
        {
            _menuItem.setIcon(R.drawable.actionbarr_add_participant)
            _menuItem.title = eLocalizationControl.Get("add_participant")
            // Visibility is decided each time the menu is built. OnParticipantsUpdate invalidates
            // the menu so that this line runs again after each change.
            _menuItem.isVisible = GetViewModel().IsPossibleToAddNewParticipant()
        }
    }

    //##############################################################################
    override fun onOptionsItemSelected(_item: MenuItem): Boolean
    {
        var _processed: Boolean = false
        when (_item.itemId)
        {
            // This item is handled here and reported as consumed. Any other item goes to the base
            // class, which decides the return value.
            R.id.menu_call_participants ->
            {
                val _activity: FragmentActivity = requireActivity()
                aCallActiveContactAttach.Start(_activity)
                _processed = true
            }
            else ->
            {
                _processed = super.onOptionsItemSelected(_item)
            }
        }
        return _processed
    }

    //##############################################################################
    private fun OnParticipantsUpdate(_participants: List<eCallActiveParticipantItem>?)
    {
        eLog.DEBUG("eFragmentCallActiveParticipantsManage", "[OnParticipantsUpdate]")
        // Rebuilding the menu keeps the add-participant item's visibility in step with the current
        // participant list.
        activity?.invalidateOptionsMenu()

        listView?.also {
            // Both a null list and an empty list clear the view. In the else branch, isNullOrEmpty
            // lets the compiler treat _participants as non-null.
            when { _participants.isNullOrEmpty() ->
                {
                    eLog.DEBUG("eFragmentCallActiveParticipantsManage", "[OnParticipantsUpdate] clean")
                    it.ItemsClear()
                }

                else ->
                {
                    eLog.DEBUG("eFragmentCallActiveParticipantsManage", "[OnParticipantsUpdate] setup")
                    it.ItemsSet(_participants)
                }
            }
        }
    }

    //##############################################################################
    companion object
}
