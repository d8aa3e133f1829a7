/*
 * Shows a bottom sheet that lists action items and reports the picked item's id to the listener
 * returned by GetActionListener. onCreateView reads the item list from saved state first, or from
 * the arguments if there is none, and dismisses the sheet if neither holds it. onViewCreated then
 * wires the click handler and fills the recycler view. onSaveInstanceState writes the list back
 * under the same key, so a recreated sheet finds it again. Localization updates set the title text
 * and refresh all items.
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
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerItemActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerViewActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eViewHolderActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple

class eBottomSheetRegistrationApproveMethodSelect : eBottomSheetDialogFragment<eBottomSheetRegistrationApproveMethodSelect.eActionListener>(eActionListener::class.java) {
	interface eActionListener {
		fun OnItemSelected(_actionMenuItemId : Int)
	}

	companion object {
		@JvmStatic
		fun Instance(_actions : ArrayList<eRecyclerItemActionMenuSimple>): eBottomSheetRegistrationApproveMethodSelect {
			val bundle = Bundle()
			bundle.putParcelableArrayList(KEY_ACTIONS, _actions)

			val fragment = eBottomSheetRegistrationApproveMethodSelect()
			fragment.arguments = bundle

			return fragment
		}

		private const val KEY_ACTIONS = "KEY_ACTIONS"
	}

	private var actions : Array<eRecyclerItemActionMenuSimple>? = null

	private var titleView : TextView? = null
	private var menuRecyclerView : eRecyclerViewActionMenu? = null

	override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
		// Saved state wins over arguments, so a restored sheet uses the list written by
		// onSaveInstanceState rather than the one it was first built with.
		val actionsValue =
			if (_savedInstanceState != null)
				_savedInstanceState
			else
				arguments

		// Dismissing does not stop inflation below; actions stays null, so onViewCreated adds no
		// items to the list.
		if (actionsValue != null) {
			val actionsValue = actionsValue.getParcelableArrayList<eRecyclerItemActionMenuSimple>(KEY_ACTIONS)
			if (actionsValue != null) {
				actions = actionsValue.toTypedArray()
			} else {
				dismissAllowingStateLoss()
			}
		} else {
			dismissAllowingStateLoss()
		}

		val view = _inflater.inflate(R.layout.bottom_sheet, _container, false)

		titleView = view.findViewById(R.id.bottom_sheet_title)

		menuRecyclerView = view.findViewById(R.id.bottom_sheet_recycler_view)

		return view
	}

	override fun InitBottomSheetBehavior(_sheetDialog: BottomSheetDialog, _behavior: BottomSheetBehavior<View>) {
		super.InitBottomSheetBehavior(_sheetDialog, _behavior)

		// With skipCollapsed the sheet never rests in the collapsed state and goes straight from
		// expanded to hidden.
		_behavior.skipCollapsed = true
	}

	override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
		super.onViewCreated(_view, _savedInstanceState)

		val actionListener = object : eViewHolderActionMenu.eActionListener {
			override fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu) {
				// The sheet is dismissed before the listener runs, and the listener gets the
				// item's id, not its position in the list.
				dismiss()
				GetActionListener()!!.OnItemSelected(_item.id)
			}
		}

		menuRecyclerView?.SetActionListener(actionListener)

		actions?.let {
			menuRecyclerView?.ItemsSet(it.toMutableList())
		}
	}

	override fun onSaveInstanceState(_outState: Bundle) {
		super.onSaveInstanceState(_outState)

		// A null actions stores a null list, which makes onCreateView dismiss the recreated sheet.
		_outState.putParcelableArrayList(KEY_ACTIONS, actions?.let { ArrayList(it.asList()) })
	}

	override fun OnLocalizationUpdated() {
		super.OnLocalizationUpdated()

		titleView?.text = eLocalizationControl.Get("registration_approve_code_options_title")

		menuRecyclerView?.ItemsUpdateAll()
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
