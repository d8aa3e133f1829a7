/*
 * Shows a bottom sheet of call audio routes and marks the route passed in as current. GetInstance
 * stores the current option id in the arguments, and onCreateView copies it into selectedOptionId.
 * onViewCreated builds fixed checkable rows for device, speaker and Bluetooth and flags the row
 * whose id matches. A tap dismisses the sheet and then calls the listener method that matches the
 * tapped row's id.
 */
package com.im.stealthtalk.ui.dialogs.bottom_sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.cheackable.eRecyclerItemActionMenuCheckable
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerItemActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerViewActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eViewHolderActionMenu

class eBottomSheetCallAudioOptions : eBottomSheetDialogFragment<eBottomSheetCallAudioOptions.eActionListener>(eActionListener::class.java)
{
    private var titleView: TextView? = null
    private var menuRecyclerView: eRecyclerViewActionMenu? = null
    /**
     * The option to show as checked. A value of -1 means no row is marked.
     */
    private var selectedOptionId = -1

    override fun onCreateView(_layoutInflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        // Saved state is used only if it actually contains KEY_OPTION_ID; otherwise the arguments
        // from GetInstance apply. If neither bundle exists, selectedOptionId keeps its value of
        // -1.
        val args = (if (_savedInstanceState?.containsKey(KEY_OPTION_ID) == true) _savedInstanceState else arguments)
        args?.let { selectedOptionId = it.getInt(KEY_OPTION_ID, -1) }

        val layout = _layoutInflater.inflate(R.layout.bottom_sheet, _container, false)

        titleView = layout.findViewById(R.id.bottom_sheet_title)
        menuRecyclerView = layout.findViewById(R.id.bottom_sheet_recycler_view)

        return (layout)
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)
        // The title is set once here from its localization key.
        titleView?.text = eLocalizationControl.Get("call_active_audio_options_title")

        val list = ArrayList<eRecyclerItemActionMenuCheckable>()

        // The row order shown is device, speaker, Bluetooth, each row tagged with one of the
        // companion ids.
        list.add(eRecyclerItemActionMenuCheckable(OPTION_ID_DEVICE, R.drawable.ic_audio_device, "call_active_audio_options_device"))
        list.add(eRecyclerItemActionMenuCheckable(OPTION_ID_SPEAKER, R.drawable.ic_audio_speaker, "call_active_audio_options_speaker"))
        list.add(eRecyclerItemActionMenuCheckable(OPTION_ID_BLUETOOTH, R.drawable.ic_audio_bluetooth, "call_active_audio_options_bluetooth"))

        // This picks the row to check. For example, GetInstance(1) gives selectedOptionId 1, which
        // marks the speaker row. An id such as -1 matches no row and leaves every row unchecked.
        val optionItem = list.firstOrNull { it.id == selectedOptionId }
        optionItem?.let { it.isSelected = true }

        val listener = object : eViewHolderActionMenu.eActionListener
        {
            override fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu)
            {
                // The sheet is dismissed before the matching listener method runs.
                dismiss()

                // Ids outside the branches below fall through with no callback, because the when
                // has no else.
                when (_item.id)
                {
                    OPTION_ID_DEVICE    -> GetActionListener()!!.OnBottomSheetClickOptionDevice()
                    OPTION_ID_SPEAKER   -> GetActionListener()!!.OnBottomSheetClickOptionSpeaker()
                    OPTION_ID_BLUETOOTH -> GetActionListener()!!.OnBottomSheetClickOptionBluetooth()
                    OPTION_ID_OFF       -> GetActionListener()!!.OnBottomSheetClickOptionOff()
                }
            }
        }

        menuRecyclerView?.let { it.SetActionListener(listener); it.ItemsSet(list) }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    companion object
    {
        // These ids are shared with the host: GetInstance takes one of them as the current route,
        // and the click handler maps them back to listener calls.
        const val OPTION_ID_DEVICE = 0
        const val OPTION_ID_SPEAKER = 1
        const val OPTION_ID_BLUETOOTH = 2
        const val OPTION_ID_OFF = 3

        // The same key is used when writing the arguments and when reading either bundle.
        private val KEY_OPTION_ID = "option_id"

        // Creates the sheet with the currently active option id stored in its arguments.
        @JvmStatic
        fun GetInstance(_optionId: Int) :
                eBottomSheetCallAudioOptions
        {
            val args = bundleOf(
                KEY_OPTION_ID to _optionId
            )

            val instance = eBottomSheetCallAudioOptions()
            instance.arguments = args

            return (instance)
        }
    }

    /**
     * The host implements this and gets one method per audio option id.
     */
    interface eActionListener
    {
        fun OnBottomSheetClickOptionDevice()
        fun OnBottomSheetClickOptionSpeaker()
        fun OnBottomSheetClickOptionBluetooth()
        fun OnBottomSheetClickOptionOff()
    }
}
