/*
 * Collects blocked-device history rows for display. Three event types, chosen by ID, are each
 * turned into the same item shape: name, state, info and state-change time. Each item is appended
 * to a list that backs the live data. It is also passed to a UI-safe event. The base view model
 * sees every event before this class routes it.
 */
package com.im.stealthtalk.ui.view_models.settings.account;

import androidx.lifecycle.LiveData;

import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock;
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip;
import com.im.stealthtalk.events.account.eEventAccountRegisteringDevicesGetAckBlockedDevices;
import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.recyclerviews.items.blocked_devices.eBlockedDeviceRecyclerItem;
import com.im.stealthtalk.ui.view_models.eViewModel;
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData;
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent;

import java.util.Collection;
import java.util.LinkedList;

public class eViewModelBlockedDevicesDevices extends eViewModel
{
    /**
     * A LinkedList that only grows; rows stay in the order the events arrived.
     */
    private Collection<eBlockedDeviceRecyclerItem> blockedDevicesRecyclerItems = new LinkedList<>();
    private final eUiSafeEvent<eBlockedDeviceRecyclerItem> blockedDeviceReceiveUiEvent = new eUiSafeEvent<>();
    /**
     * The live data is created around this same list, so it starts out holding the list, which is
     * empty at construction.
     */
    private final eMutableLiveData<Collection<eBlockedDeviceRecyclerItem>> blockedDevicesLiveData = new eMutableLiveData<>(blockedDevicesRecyclerItems);

    //========================================================================

    public LiveData<Collection<eBlockedDeviceRecyclerItem>> GetBlockedDevicesLiveData() {return blockedDevicesLiveData;}
    public eUiSafeEvent<eBlockedDeviceRecyclerItem> GetBlockedDeviceReceiveUiEvent() {return blockedDeviceReceiveUiEvent;}

    //========================================================================

    @Override
    public void OnEvent(eEvent event)
    {
        // Called before the switch, so IDs not listed below still reach the base handler and are
        // otherwise ignored here.
        super.OnEvent(event);

        switch (event.ID())
        {
            case 1509:
            {
                OnBlockedDevicesReceived((eEventAccountRegisteringDevicesGetAckBlockedDevices)event.Cast());
                break;
            }

            case 1510:
            {
                OnSkippedDevicesReceived((eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip)event.Cast());
                break;
            }

            case 1511:
            {
                OnBlockedDevicesBlockReceived((eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock)event.Cast());
                break;
            }
        }
    }

    //-------------------------------------------------------------------------

    protected void OnBlockedDevicesReceived(eEventAccountRegisteringDevicesGetAckBlockedDevices event)
    {
        // The event supplies all four fields directly, including its own state-change time.
        OnReceivedBlockedDevice(new eBlockedDeviceRecyclerItem(
                event.Name(),
                event.State(),
                event.Info(),
                event.StateChangeDT()
        ));
    }

    //-------------------------------------------------------------------------

    protected void OnSkippedDevicesReceived(eEventAccountRegisteringDevicesGetAckBlockedDeviceSkip event)
    {
        // Here the name and time come from the nested device record, and the info text is built by
        // the event's MakeInfo rather than read from a field.
        OnReceivedBlockedDevice(new eBlockedDeviceRecyclerItem(
                event.GetDevice().Device(),
                event.GetState(),
                event.MakeInfo(),
                event.GetDevice().Time()
        ));
    }

    //-------------------------------------------------------------------------

    protected void OnBlockedDevicesBlockReceived(eEventAccountRegisteringDevicesGetAckBlockedDeviceBlock event)
    {
        // Same construction as for skipped devices; the two handlers differ only in the event type
        // they accept.
        OnReceivedBlockedDevice(new eBlockedDeviceRecyclerItem(
                event.GetDevice().Device(),
                event.GetState(),
                event.MakeInfo(),
                event.GetDevice().Time()
        ));
    }

    //-------------------------------------------------------------------------

    private void OnReceivedBlockedDevice(eBlockedDeviceRecyclerItem item)
    {
        // Appends every item without checking for an existing row, so two events for one device
        // give two entries.
        blockedDevicesRecyclerItems.add(item);
        blockedDeviceReceiveUiEvent.SendEventOrUpdate(item, blockedDevicesLiveData);
    }
}
