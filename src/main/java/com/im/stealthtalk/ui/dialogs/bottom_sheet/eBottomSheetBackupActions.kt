/*
 * Shows a bottom sheet of backup-related actions supplied by the caller, and returns the tapped
 * action's id to the host. Instance stores the actions in the arguments. onCreateView restores
 * them, from saved state when present and otherwise from the arguments, and inflates the common
 * bottom_sheet layout. onViewCreated fills the recycler view and attaches a click handler that
 * dismisses the sheet before notifying the host. onSaveInstanceState writes the list back under
 * the same key, and OnLocalizationUpdated re-reads the title and refreshes the rows.
 */
package com.im.stealthtalk.ui.dialogs.bottom_sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerItemActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerViewActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eViewHolderActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple

class eBottomSheetBackupActions : eBottomSheetDialogFragment<eBottomSheetBackupActions.eActionListener>(eActionListener::class.java)
{
    private var titleView: TextView? = null
    private var menuRecyclerView: eRecyclerViewActionMenu? = null

    /**
     * Holds the caller's actions. It is null when no KEY_ACTIONS list was found, and in that case
     * the menu stays empty.
     */
    private var actions: Array<eRecyclerItemActionMenuSimple>? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        // After recreation the saved bundle replaces the arguments, because it holds the list
        // saved in onSaveInstanceState.
        val args = (if (_savedInstanceState != null) _savedInstanceState else arguments)

        if (args != null)
        {
            // If the bundle lacks the list, dismissal is requested, but inflation still continues
            // below.
            args.getParcelableArrayList<eRecyclerItemActionMenuSimple>(KEY_ACTIONS)?.let { actions = it.toTypedArray() } ?: run { dismissAllowingStateLoss() }
        }
        else dismissAllowingStateLoss()

        val layout = _inflater.inflate(R.layout.bottom_sheet, _container, false)

        titleView = layout.findViewById(R.id.bottom_sheet_title)
        menuRecyclerView = layout.findViewById(R.id.bottom_sheet_recycler_view)

        return (layout)
    }

    override fun InitBottomSheetBehavior(_sheetDialog: BottomSheetDialog, _behavior: BottomSheetBehavior<View>)
    {
        super.InitBottomSheetBehavior(_sheetDialog, _behavior)
        // Hiding from the expanded state skips the collapsed stop, so one swipe down closes the
        // sheet.
        _behavior.skipCollapsed = true
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        val listener = object : eViewHolderActionMenu.eActionListener
        {
            override fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu)
            {
                // Dismissal is requested before the host callback runs.
                dismiss()
                // Only the id reaches the host. For example, tapping an entry built with id 2
                // calls OnItemSelected(2).
                GetActionListener()!!.OnItemSelected(_item.id)
            }
        }

        menuRecyclerView?.SetActionListener(listener)
        // The array is turned into a mutable list for ItemsSet. When actions is null, nothing is
        // set.
        actions?.let { menuRecyclerView?.ItemsSet(it.toMutableList()) }
    }

    override fun onSaveInstanceState(_outState: Bundle)
    {
        super.onSaveInstanceState(_outState)
        // Stored as a list so onCreateView can read it back with getParcelableArrayList
        _outState.putParcelableArrayList(KEY_ACTIONS, actions?.let { ArrayList(it.asList()) })
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        // The title is read through the localization control, and ItemsUpdateAll refreshes the
        // existing rows for the current language.
        titleView?.text = eLocalizationControl.Get("registration_approve_code_options_title")
        menuRecyclerView?.ItemsUpdateAll()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    companion object
    {
        // This key is shared by the arguments bundle and the saved-state bundle.
        private const val KEY_ACTIONS = "KEY_ACTIONS"

        // Wraps the given actions in an arguments bundle on a new sheet instance.
        @JvmStatic
        fun Instance(_actions: ArrayList<eRecyclerItemActionMenuSimple>):eBottomSheetBackupActions
        {
            val args = Bundle()
            args.putParcelableArrayList(KEY_ACTIONS, _actions)

            val fragment = eBottomSheetBackupActions()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The host implements this to learn which action id was chosen.
     */
    interface eActionListener
    {
        fun OnItemSelected(_actionId: Int)
    }
}
