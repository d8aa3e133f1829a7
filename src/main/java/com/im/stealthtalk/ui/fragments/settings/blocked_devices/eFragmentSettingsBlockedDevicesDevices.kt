/*
 * Shows the list of blocked devices with a localized caption. onCreateView binds the caption and
 * the list into nullable fields. onViewCreated subscribes to a full-list LiveData, which replaces
 * the rows, and to a receive event, which appends one row. Every method that uses the views checks
 * them for null first, so a call that arrives before the views are bound does nothing.
 */
package com.im.stealthtalk.ui.fragments.settings.blocked_devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recyclerviews.eBlockedDevicesRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.blocked_devices.eBlockedDeviceRecyclerItem
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelBlockedDevicesDevices

class eFragmentSettingsBlockedDevicesDevices :
    eFragment<Any, eViewModelBlockedDevicesDevices>(viewModelClass = eViewModelBlockedDevicesDevices::class.java)
{
  ///////////////////////////////////////////////////////////////////////////
  // Private members
  ///////////////////////////////////////////////////////////////////////////

  private var captionView: TextView? = null

  /**
   * These are nullable rather than lateinit, and they stay null until onCreateView runs.
   */
  private var blockedDevicesRecyclerView: eBlockedDevicesRecyclerView? = null

  ///////////////////////////////////////////////////////////////////////////
  // Overrides
  ///////////////////////////////////////////////////////////////////////////

  override fun onCreateView(inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
  {
    val view = inflater.inflate(R.layout.fragment_settings_blocked_devices_devices, _container, false)

    captionView = view.findViewById(R.id.fragment_blocked_devices_devices_caption)
    blockedDevicesRecyclerView = view.findViewById(R.id.fragment_blocked_devices_devices_list)

    return view
  }

  override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
  {
    super.onViewCreated(_view, _savedInstanceState)

    val blockedDevicesLiveData = GetViewModel().GetBlockedDevicesLiveData()
    // Because the observer is bound to viewLifecycleOwner, it stops receiving once the fragment's
    // view is destroyed.
    blockedDevicesLiveData.observe(viewLifecycleOwner) { items -> OnBlockedDevicesUpdate(items) }

    val blockedDeviceEvent = GetViewModel().GetBlockedDeviceReceiveUiEvent()
    blockedDeviceEvent.SetObserver(viewLifecycleOwner) { item ->
      OnBlockedDeviceReceived(item)
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Callbacks
  ///////////////////////////////////////////////////////////////////////////

  override fun OnLocalizationUpdated()
  {
    super.OnLocalizationUpdated()

    // Without this check, a localization refresh that arrives before onCreateView would hit a null
    // caption, so it is skipped instead.
    if (captionView != null)
    {
      captionView!!.text = eLocalizationControl.Get("settings_blocked_devices_devices_caption")
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////////////////

  private fun OnBlockedDevicesUpdate(_devices: MutableCollection<eBlockedDeviceRecyclerItem>)
  {
    if (blockedDevicesRecyclerView != null) {
      // The incoming collection is the whole list: old rows are cleared first, and only then are
      // the new ones set.
      blockedDevicesRecyclerView!!.ItemsClear()
      blockedDevicesRecyclerView!!.ItemsSet(_devices)
    }
  }

  private fun OnBlockedDeviceReceived(_item: eBlockedDeviceRecyclerItem)
  {
    if (blockedDevicesRecyclerView != null) {
      // Only the received item is added to the rows already shown, and nothing is added while the
      // list view is unbound.
      blockedDevicesRecyclerView!!.ItemAdd(_item)
    }
  }
}
