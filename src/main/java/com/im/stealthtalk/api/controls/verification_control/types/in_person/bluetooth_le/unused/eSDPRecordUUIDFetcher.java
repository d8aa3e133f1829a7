/*
 * Receives Bluetooth UUID broadcasts and ticks devices off a pending map keyed by MAC address. The
 * listener is told about each device as its UUIDs arrive. When the last pending device is handled,
 * the receiver unregisters itself and then reports OnFinished.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.bluetooth_le.unused;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;

import java.util.Map;

public class eSDPRecordUUIDFetcher extends BroadcastReceiver
{
  private static final IntentFilter INTENT_FILTER;
  static {
      IntentFilter iF = new IntentFilter();
      iF.addAction(BluetoothDevice.ACTION_UUID);
      INTENT_FILTER = iF;
  }

  public interface eDeviceSdpListener
  {
    void OnBluetoothDeviceUUIDsFetched(BluetoothDevice device);
    void OnFinished(eSDPRecordUUIDFetcher fetcher);
  } //end eDeviceSdpListener

  private eDeviceSdpListener listener;
  private boolean registered;
  private Map<String, BluetoothDevice> devices; // By MAC-address.

  public void Unregister()
  {
    // Once the flag is cleared, later calls return before unregisterReceiver runs again.
    if (!registered)
      return;

    eLog.INSTANCE.DEBUG("eSDPRecordUUIDFetcher", "[Unregister]");
    registered = false;
    eApplication.Instance().unregisterReceiver(this);
  } //end Unregister

  @Override
  public void onReceive(Context context, Intent intent)
    {
    if(!registered)
      return;

    if(BluetoothDevice.ACTION_UUID.equals(intent.getAction()))
      {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // Broadcasts for devices that are not pending are dropped, and removing the entry makes a
      // second broadcast for the same address drop as well.
      if(devices.remove(device.getAddress()) == null)
        return;

      listener.OnBluetoothDeviceUUIDsFetched(device);
      
      if(devices.isEmpty())
        {
        // Unregistering before OnFinished means the listener sees the fetcher already detached.
        this.Unregister();
        listener.OnFinished(this);
        } //end if
      } //end if
    } //end onReceive
} //end class eSDPRecordUUIDFetcher
