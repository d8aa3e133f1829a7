/*
 * Shows a fixed bottom sheet for choosing what to attach in a chat: gallery, camera or file.
 * Nothing is passed in through arguments; onCreateView only inflates the shared bottom_sheet
 * layout and looks up its views. onViewCreated sets the title, builds the three rows and installs
 * a click handler. The handler dismisses the sheet and calls the listener method that matches the
 * tapped row's id.
 */
package com.im.stealthtalk.ui.dialogs.bottom_sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerItemActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerViewActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eViewHolderActionMenu
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple

class eBottomSheetChatAttachTypeSelect : eBottomSheetDialogFragment<eBottomSheetChatAttachTypeSelect.eActionListener>(eActionListener::class.java)
{
    private var titleView: TextView? = null
    private var menuRecyclerView: eRecyclerViewActionMenu? = null

    override fun onCreateView(_layoutInflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
    {
        val layout = _layoutInflater.inflate(R.layout.bottom_sheet, _container, false)

        titleView = layout.findViewById(R.id.bottom_sheet_title)
        menuRecyclerView = layout.findViewById(R.id.bottom_sheet_recycler_view)

        return (layout)
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)
        // The title text is fetched once, when the view is created.
        titleView?.text = eLocalizationControl.Get("chat_attach_send_title")

        // The rows are rebuilt on every view creation, so nothing needs to be saved across
        // recreation.
        val list = ArrayList<eRecyclerItemActionMenuSimple>()

        list.add(eRecyclerItemActionMenuSimple(ACTION_ID_GALLERY, R.drawable.ic_settings_account_bottom_sheet_action_gallery, "chat_attach_send_source_gallery"))
        // The photo row uses the camera text key, and the listener receives it as
        // OnBottomSheetClickAttachPhoto.
        list.add(eRecyclerItemActionMenuSimple(ACTION_ID_PHOTO, R.drawable.ic_settings_account_bottom_sheet_action_photo, "chat_attach_send_source_camera"))
        list.add(eRecyclerItemActionMenuSimple(ACTION_ID_FILE, R.drawable.ic_chat_action_attach_file, "chat_attach_send_source_file"))

        val listener = object : eViewHolderActionMenu.eActionListener
        {
            override fun OnItemClick(_position: Int, _item: eRecyclerItemActionMenu)
            {
                // Dismissal is requested before the host is notified.
                dismiss()

                // The ids map one to one onto listener methods. An id not listed here is ignored,
                // because the when has no else.
                when (_item.id)
                {
                    ACTION_ID_GALLERY   -> GetActionListener()!!.OnBottomSheetClickAttachImage()
                    ACTION_ID_PHOTO     -> GetActionListener()!!.OnBottomSheetClickAttachPhoto()
                    ACTION_ID_FILE      -> GetActionListener()!!.OnBottomSheetClickAttachFile()
                }
            }
        }

        // The listener and the items are applied only when the recycler view was found in the
        // layout.
        menuRecyclerView?.let { it.SetActionListener(listener); it.ItemsSet(list) }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    companion object
    {
        // These row ids tie each menu entry to its branch in the click handler.
        const val ACTION_ID_GALLERY = 0
        const val ACTION_ID_PHOTO   = 1
        const val ACTION_ID_FILE    = 2
    }

    /**
     * The host implements this and gets one call per attachment source.
     */
    interface eActionListener
    {
        fun OnBottomSheetClickAttachImage()
        fun OnBottomSheetClickAttachPhoto()
        fun OnBottomSheetClickAttachFile()
    }
}
