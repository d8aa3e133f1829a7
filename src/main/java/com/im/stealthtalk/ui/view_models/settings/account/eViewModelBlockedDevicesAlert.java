/*
 * Tracks devices raised as alerts and lets the user resolve each one. Two event types, told apart
 * by their IDs, turn into device items kept in a map keyed by device ID. Each new item is passed
 * to a UI-safe event together with the live data. Resolving a device removes it from the map and
 * reports it to account control, either as blocked or as skipped. The device ID is then sent on a
 * second UI-safe event.
 */
package com.im.stealthtalk.ui.view_models.settings.account;

import androidx.lifecycle.LiveData;

import com.im.stealthtalk.eCore;
import com.im.stealthtalk.events.account.eEventAccountRegisteringDeviceNew;
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckAlerts;
import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.recyclerviews.items.alerts.eDeviceRecyclerItem;
import com.im.stealthtalk.ui.view_models.eViewModel;
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData;
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class eViewModelBlockedDevicesAlert extends eViewModel
{
    /**
     * Keyed by device ID, so a second alert for the same device replaces the earlier item instead
     * of adding a row.
     */
    private Map<String, eDeviceRecyclerItem> blockedDevicesMap = new HashMap<>();
    private final eUiSafeEvent<eDeviceRecyclerItem> blockedDeviceReceivedUiEvent = new eUiSafeEvent<>();
    private final eUiSafeEvent<String> blockedDeviceDeletedUiEvent = new eUiSafeEvent<>();
    /**
     * HashMap.values() is a view backed by the map, so later puts and removes show through the
     * collection handed to the live data.
     */
    private final eMutableLiveData<Collection<eDeviceRecyclerItem>> blockedDevicesLiveData = new eMutableLiveData<>(blockedDevicesMap.values());

    //========================================================================

    public LiveData<Collection<eDeviceRecyclerItem>> GetBlockedDevicesLiveData() {return blockedDevicesLiveData;}
    public eUiSafeEvent<eDeviceRecyclerItem> GetBlockedDeviceReceivedUiEvent() { return blockedDeviceReceivedUiEvent;}
    public eUiSafeEvent<String> GetBlockedDeviceDeletedUiEvent() {return blockedDeviceDeletedUiEvent;}

    //========================================================================

    public void BlockDevice(eDeviceRecyclerItem item)
    {
        // remove returns null when the ID is not in the map, so a repeated or stale call stops
        // here without contacting account control or firing the deleted event.
        if(blockedDevicesMap.remove(item.DeviceID()) == null) return;
        eCore.Get().AccountControl().BlockedDevice(item);
        blockedDeviceDeletedUiEvent.SendEventOrUpdate(item.DeviceID(), blockedDevicesLiveData);
    }

    //========================================================================

    public void ItWasMe(eDeviceRecyclerItem item)
    {
        // Same guard as BlockDevice: only a device still listed is skipped, and only once.
        if(blockedDevicesMap.remove(item.DeviceID()) == null) return;
        eCore.Get().AccountControl().DeviceSkip(item);
        blockedDeviceDeletedUiEvent.SendEventOrUpdate(item.DeviceID(), blockedDevicesLiveData);
    }

    //========================================================================

    @Override
    public void OnEvent(eEvent event)
    {
        // The base handler runs first for every event; the switch below only adds handling for the
        // two alert IDs.
        super.OnEvent(event);

        switch (event.ID())
        {
            case 1512:
            {
                // Both cases build the same kind of item, but each event type names its getters
                // differently, so each needs its own handler.
                OnBlockedDeviceReceived((eEventAccountRegisteringDevicesGetAckAlerts)event.Cast());
                break;
            }
            case 1514:
            {
                OnBlockedDeviceReceivedNew((eEventAccountRegisteringDeviceNew)event.Cast());
                break;
            }
        }
    }

    //========================================================================

    private void OnBlockedDeviceReceived(eEventAccountRegisteringDevicesGetAckAlerts event)
    {
        // Built from the event's time, device name, IP, location and device ID, in that order.
        eDeviceRecyclerItem item = new eDeviceRecyclerItem(event.Time(), event.Device(), event.Ip(), event.Location(), event.DeviceID());
        blockedDevicesMap.put(item.DeviceID(), item);
        blockedDeviceReceivedUiEvent.SendEventOrUpdate(item, blockedDevicesLiveData);
    }

    //========================================================================

    private void OnBlockedDeviceReceivedNew(eEventAccountRegisteringDeviceNew event)
    {
        // Mirrors OnBlockedDeviceReceived but reads the device model instead of a device name.
        eDeviceRecyclerItem item = new eDeviceRecyclerItem(event.Time(), event.getDeviceModel(), event.getIp(), event.Location(), event.getDeviceID());
        blockedDevicesMap.put(item.DeviceID(), item);
        blockedDeviceReceivedUiEvent.SendEventOrUpdate(item, blockedDevicesLiveData);
    }
}
