/*
 * Shows a bottom sheet whose menu entries come from the caller, and reports the id of the entry
 * the user taps. Instance puts the entries into the fragment arguments. onCreateView reads them
 * back, preferring saved state over arguments, and inflates the shared bottom_sheet layout.
 * onViewCreated then hands the entries to the recycler view together with a click listener.
 * onSaveInstanceState writes the entries under the same key so a recreated sheet rebuilds the same
 * menu, and OnLocalizationUpdated refreshes the title and every row.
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

class eBottomSheetAccountPhoto : eBottomSheetDialogFragment<eBottomSheetAccountPhoto.eActionListener>(eActionListener::class.java)
{
    private var titleView: TextView? = null
    private var menuRecyclerView: eRecyclerViewActionMenu? = null

    /**
     * Entries read from saved state or arguments. This stays null when the chosen bundle has no
     * KEY_ACTIONS list, and then no rows are set in onViewCreated.
     */
    private var actions: Array<eRecyclerItemActionMenuSimple>? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        // Saved state wins when it exists, because it holds the list written by
        // onSaveInstanceState. On first creation it is null, so the arguments from Instance are
        // used.
        val args = (if (_savedInstanceState != null) _savedInstanceState else arguments)

        if (args != null)
        {
            // A missing list requests dismissal, but the layout is still inflated and returned
            // below. Later callbacks therefore have to tolerate actions being null.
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
        // With the collapsed state skipped, dragging the expanded sheet down hides it outright
        // instead of stopping at the peek height.
        _behavior.skipCollapsed = true
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        val listener = object : eViewHolderActionMenu.eActionListener
        {
            override fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu)
            {
                // The sheet is dismissed first, and only then is the host told which entry was
                // picked.
                dismiss()
                // Only the item id is passed on, so the host maps ids back to the entries it gave
                // to Instance.
                GetActionListener()!!.OnItemSelected(_item.id)
            }
        }

        menuRecyclerView?.SetActionListener(listener)
        // ItemsSet takes a mutable list, so the array is copied into one. Nothing is set when
        // actions is null.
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
        // The title comes from a fixed localization key. ItemsUpdateAll then redraws the rows so
        // their texts follow the new language too.
        titleView?.text = eLocalizationControl.Get("settings_account_bottom_menu_title")
        menuRecyclerView?.ItemsUpdateAll()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    companion object
    {
        // The same key is used for both the arguments and the saved state, so onCreateView can
        // read either bundle the same way.
        private const val KEY_ACTIONS = "eBottomSheetAccountPhoto.KEY_ACTIONS"

        // Creates the sheet with its entries stored in the arguments bundle. The items are
        // Parcelable, so they survive recreation of the fragment.
        @JvmStatic
        fun Instance(_actions: ArrayList<eRecyclerItemActionMenuSimple>):eBottomSheetAccountPhoto
        {
            val args = Bundle()
            args.putParcelableArrayList(KEY_ACTIONS, _actions)

            val fragment = eBottomSheetAccountPhoto()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Implemented by the host and reached through GetActionListener; it receives the id of the
     * tapped entry.
     */
    interface eActionListener
    {
        fun OnItemSelected(_actionId: Int);
    }
}
