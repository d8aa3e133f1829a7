/*
 * Shows a file-sending size limit and a list of items, both supplied by the view model.
 * onCreateView inflates the layout and keeps its two views; onViewCreated reads a position from
 * the arguments, observes limit and items with the view's lifecycle, then calls Init with that
 * position. Each update callback writes into the kept view.
 */
package com.im.stealthtalk.ui.fragments.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.eShareFileSendingRecyclerView
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.share.eViewModelShareFileSending

class eFragmentShareFileSending : eFragment<Any, eViewModelShareFileSending>(null, eViewModelShareFileSending::class.java) {

    companion object {
    }

    /**
     * Set in onCreateView; the safe calls in the callbacks skip updates while these are null.
     */
    private var limitView: TextView? = null
    private var listView: eShareFileSendingRecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.fragment_share_sending_file, container, false)

        limitView = view.findViewById(R.id.fragment_share_sending_file_limit)
        listView = view.findViewById(R.id.fragment_share_sending_file_list)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a missing key both give INVALID_ID, which Init receives unchanged.
        val position: Int = arguments?.getInt(
            "bundle_extra_id",
            Int.INVALID_ID
        ) ?: Int.INVALID_ID;

        val vm: eViewModelShareFileSending = GetViewModel()
        vm.ObserveLimit(viewLifecycleOwner, ::OnLimitUpdate)
        vm.ObserveItems(viewLifecycleOwner, ::OnItemsUpdate)

        // Both observers are already registered when Init runs.
        vm.Init(position)
    }

    private fun OnLimitUpdate(limit: Long) {
        // The localized template receives the formatted size as its only argument.
        limitView?.text = String.format(eLocalizationControl.Get("share_file_sending_limits"), eUtilsFile.FormatSize(limit))
    }

    private fun OnItemsUpdate(items: List<eRecyclerItem>)
    {
        listView?.let {
            it.ItemsSet(items)
        }
    }
}
