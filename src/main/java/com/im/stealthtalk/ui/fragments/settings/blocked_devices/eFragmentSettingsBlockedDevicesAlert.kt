/*
 * Shows a list of device alerts and lets the user react to each one. onCreateView inflates the
 * layout and binds the caption and the list. onViewCreated forwards the list's two item actions to
 * the view model and subscribes to three view-model sources: a full list that replaces the
 * contents, a deletion event that removes one entry by device id, and a receive event that appends
 * one entry. The caption text comes from the localization control whenever localization is
 * refreshed.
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
import com.im.stealthtalk.ui.recyclerviews.eDevicesRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eDeviceRecyclerItem
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelBlockedDevicesAlert

class eFragmentSettingsBlockedDevicesAlert :
    eFragment<Any, eViewModelBlockedDevicesAlert>(viewModelClass = eViewModelBlockedDevicesAlert::class.java)
{
  ///////////////////////////////////////////////////////////////////////////
  // Private members
  ///////////////////////////////////////////////////////////////////////////

  private lateinit var captionView: TextView

  /**
   * Both views are lateinit and are assigned in onCreateView, so any method that touches them
   * before the view is created throws instead of skipping.
   */
  private lateinit var devicesRecyclerView: eDevicesRecyclerView

  ///////////////////////////////////////////////////////////////////////////
  // Overrides
  ///////////////////////////////////////////////////////////////////////////

  override fun onCreateView(inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
  {
    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    val view = inflater.inflate(R.layout.fragment_settings_blocked_devices_alert, _container, false)

    captionView = view.findViewById(R.id.fragment_blocked_devices_caption)
    devicesRecyclerView = view.findViewById(R.id.fragment_blocked_devices)

    return view
  }

  override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
  {
      super.onViewCreated(_view, _savedInstanceState)

      // The anonymous listener reaches the fragment through the labelled this, because a plain
      // this here refers to the listener object.
      devicesRecyclerView.SetActionListener(object : eDevicesRecyclerView.eActionListener
                                            {
                                              override fun OnBlock(_device: eDeviceRecyclerItem)
                                              {
                                                this@eFragmentSettingsBlockedDevicesAlert.GetViewModel().BlockDevice(_device)
                                              }

                                              override fun OnItWasMe(_device: eDeviceRecyclerItem)
                                              {
                                                this@eFragmentSettingsBlockedDevicesAlert.GetViewModel().ItWasMe(_device)
                                              }
                                            })

      val devicesLiveData = GetViewModel().GetBlockedDevicesLiveData()
      // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed, so
      // emissions never reach views from a previous onCreateView.
      devicesLiveData.observe(viewLifecycleOwner) { items -> OnDevicesUpdate(items) }

      val blockedDeviceEvent = GetViewModel().GetBlockedDeviceDeletedUiEvent()
      // The event observer is also bound to the view lifecycle, and it receives only the id of the
      // removed device.
      blockedDeviceEvent.SetObserver(viewLifecycleOwner) { deviceId -> OnDeviceDeleted(deviceId) }

    val onDeviceBlockedEvent = GetViewModel().GetBlockedDeviceReceivedUiEvent()
    onDeviceBlockedEvent.SetObserver(viewLifecycleOwner) { item ->
      OnDeviceReceived(item)
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Callbacks
  ///////////////////////////////////////////////////////////////////////////

  override fun OnLocalizationUpdated()
  {
    super.OnLocalizationUpdated()

    // This relies on captionView already being bound, so it must not run before onCreateView has
    // assigned the field.
    captionView.text = eLocalizationControl.Get("settings_blocked_devices_alerts_caption")
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////////////////

  private fun OnDevicesUpdate(_items: MutableCollection<eDeviceRecyclerItem>)
  {
    // Each emission is treated as the complete list: existing rows are cleared before the new
    // collection is set.
    devicesRecyclerView.ItemsClear()
    devicesRecyclerView.ItemsSet(_items)
  }

  private fun OnDeviceDeleted(_deviceId: String)
  {
    // A negative index means the id is not currently listed, so a deletion event for an unseen
    // device leaves the list unchanged.
    val itemIndex = devicesRecyclerView.FindByDeviceId(_deviceId)
    if (itemIndex >= 0) {
      devicesRecyclerView.ItemRemove(itemIndex)
    }
  }

  private fun OnDeviceReceived(_item: eDeviceRecyclerItem)
  {
    // Only this one item is appended; the rest of the list stays as it is until the next full
    // emission replaces it.
    devicesRecyclerView.ItemAdd(_item)
  }
}
