/*
 * Base class for the list pages of a contact's media manager, handling item clicks and
 * multi-selection through a contextual action mode. Subclasses provide the view model class and
 * three redraw hooks. The base reads the contact id, subscribes to the view model's item,
 * selection-mode, counter and preview streams, then calls Init. Clicks and long clicks go to the
 * view model first, and then the touched row is redrawn. The selected count drives the action mode
 * title and hides open-in-chat unless exactly one item is selected. A count of zero ends the mode,
 * and ending the mode tells the view model to disable selection.
 */
package com.im.stealthtalk.ui.fragments.contact_info

import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aChat
import com.im.stealthtalk.ui.activities.aMediaManagerCarousel
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.media_manager.eViewModelFragmentContactMediaManagerList

abstract class eFragmentContactMediaManagerList<eViewModelType : eViewModelFragmentContactMediaManagerList>(
    _viewModelClazz: Class<eViewModelType>
) : eFragment<Any, eViewModelType>(null, _viewModelClazz),
    eItemActionListener<eSessionMediaManagerItem> {

    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; non-null means the selection
     * bar is showing.
     */
    protected var actionMode: ActionMode? = null

    private var uidTRI = Int.INVALID_ID

    /**
     * One callback instance is reused for every action mode this fragment starts.
     */
    private var actionModeCallback: eMediaManagerActionModeCallback = eMediaManagerActionModeCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, _savedInstanceState)

        // If the argument is missing, INVALID_ID flows into Init, the preview carousel and the
        // open-in-chat lookup.
        uidTRI = arguments?.getInt(
            "bundle_extra_uid_tri",
            Int.INVALID_ID
        ) ?: Int.INVALID_ID

        GetViewModel()
            .apply {
                ObserveItems(viewLifecycleOwner, ::OnItemsUpdate)
                ObserveSelectionMode(viewLifecycleOwner) { OnSelectionModeUpdate() }
                ObserveCounter(viewLifecycleOwner, ::OnCounterUpdate)
                ObserveOpenPreview(viewLifecycleOwner, ::OnOpenPreview)

                Init(uidTRI)
            }
    }

    override fun onPause() {
        // Finishing the mode runs onDestroyActionMode, which turns selection off in the view model
        // before the page leaves the screen.
        actionMode?.finish()

        super.onPause()
    }

    override fun OnItemClick(_position: Int, _item: eSessionMediaManagerItem) {
        eLog.DEBUG(
            javaClass.simpleName,
            "[OnItemClick][$_position] "
        )

        // The view model decides what a tap means for this item; the row is redrawn in any case.
        GetViewModel().OnItemClick(_item.itemUid)

        ItemUpdate(_position)
    }

    override fun OnItemLongClick(_position: Int, _item: eSessionMediaManagerItem): Boolean {
        eLog.DEBUG(
            javaClass.simpleName,
            "[OnItemLongClick][$_position] "
        )

        // startActionMode calls onCreateActionMode, which sets actionMode, so further long clicks
        // during selection only toggle items.
        if (null == actionMode) {
            activity?.startActionMode(actionModeCallback)
        }

        GetViewModel().ItemSelectionToggle(_item.itemUid)

        ItemUpdate(_position)

        return true
    }

    private fun OnItemsUpdate(_items: List<eSessionMediaManagerItem>) {
        eLog.DEBUG(
            javaClass.simpleName,
            "[OnItemsUpdate] size/${_items.size}"
        )

        ItemsUpdate(_items)
    }

    private fun OnSelectionModeUpdate() {
        eLog.DEBUG(
            javaClass.simpleName,
            "[OnSelectionModeUpdate]"
        )

        ItemsUpdate()
    }

    private fun OnCounterUpdate(_counter: Int) {
        actionModeCallback.CounterUpdate(_counter)
    }

    /**
     * Opens the carousel for this contact with the value published by the view model; subclasses
     * may override it.
     */
    protected open fun OnOpenPreview(_counter: Int) {
        aMediaManagerCarousel.Start(
            requireContext(),
            uidTRI,
            _counter
        )
    }

    protected abstract fun ItemUpdate(_position: Int)

    protected abstract fun ItemsUpdate(_items: List<eSessionMediaManagerItem>)

    /**
     * Redraws every current item; it is called when the selection mode changes.
     */
    protected abstract fun ItemsUpdate()

    inner class eMediaManagerActionModeCallback : ActionMode.Callback {

        private var deleteMenuItem: MenuItem? = null
        private var goToMenuItem: MenuItem? = null

        override fun onActionItemClicked(_mode: ActionMode, _item: MenuItem): Boolean {
            return when (_item.itemId) {
                R.id.menu_media_manager_delete -> {
                    GetViewModel().DeleteSelectedItems()
                    true
                }
                R.id.menu_media_manager_open_in_chat -> {
                    // The value from GoToSelectedItem is passed to the chat screen of the
                    // contact's address book record. If no record matches uidTRI, nothing opens
                    // but the click is still consumed.
                    GetViewModel().GoToSelectedItem()
                        .also {
                            eCore.Get().AddressBookControl().Records().FindByUidTRI(uidTRI)
                                ?.also { addressBookRecord ->
                                    aChat.Start(
                                        requireContext(),
                                        addressBookRecord.Uid(),
                                        it
                                    )
                                }
                        }

                    true
                }
                else -> false
            }
        }

        override fun onCreateActionMode(_mode: ActionMode, _menu: Menu): Boolean {

            _mode.menuInflater?.inflate(R.menu.media_manager_action_mode, _menu)

            deleteMenuItem = _menu.findItem(R.id.menu_media_manager_delete)
            deleteMenuItem?.title = eLocalizationControl.Get("delete")

            goToMenuItem = _menu.findItem(R.id.menu_media_manager_open_in_chat)

            // Published to the fragment so it can finish the mode on pause and skip starting a
            // second one.
            actionMode = _mode

            return true
        }

        override fun onDestroyActionMode(_mode: ActionMode) {
            // Covers every way the mode ends, including the back button, a zero count and onPause.
            GetViewModel().SelectionDisable()

            actionMode = null
        }

        override fun onPrepareActionMode(_mode: ActionMode, _menu: Menu): Boolean {

            return true
        }

        // For example, a count of 1 shows open-in-chat and sets the title to "1". A count of 3
        // hides it and sets the title to "3". A count of 0 finishes the mode, which triggers
        // onDestroyActionMode.
        fun CounterUpdate(_counter: Int) {
            eLog.DEBUG(
                eMediaManagerActionModeCallback::class.java.simpleName,
                "[CounterUpdate] _counter/$_counter"
            )

            // Opening in chat only makes sense for a single selected item
            goToMenuItem?.isVisible = 1 == _counter

            if (0 == _counter) {
                actionMode?.finish()
            } else {
                actionMode?.title = _counter.toString()
            }
        }
    }
}
