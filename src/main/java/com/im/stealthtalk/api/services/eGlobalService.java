/*
 * A background service that does no work of its own. It logs its creation, asks the system to
 * recreate it after a kill, refuses binding, and on destruction sends an explicit broadcast to
 * eGlobalBroadcast.
 */
package com.im.stealthtalk.api.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.im.stealthtalk.api.broadcasts.eGlobalBroadcast;
import com.im.stealthtalk.api.types.eLog;

public class eGlobalService extends Service
{
  @Override
  public void onCreate()
  {
    super.onCreate();

    eLog.INSTANCE.DEBUG(eGlobalService.class.getSimpleName(),
      "Global service created");
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    eLog.INSTANCE.DEBUG(eGlobalService.class.getSimpleName(),
      "Destroying global service, sending restart broadcast");

    // The intent names the eGlobalBroadcast class directly, so it is delivered only to that
    // component.
    Intent broadcastIntent = new Intent(this, eGlobalBroadcast.class);
    sendBroadcast(broadcastIntent);
  } //end onDestroy

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  } //end onBind

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return START_STICKY;
  } //end onStartCommand
} //end class eGlobalService
