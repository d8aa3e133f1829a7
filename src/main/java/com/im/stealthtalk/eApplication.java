/*
 * Sets up process-wide services when the app process starts, passes system memory-trim levels to
 * the core as events, and tracks foreground/background transitions. Three static fields are shared
 * across the process: the application instance, a phone-number utility loaded off the main thread,
 * and the background flag. Going to background posts a delayed runnable that sends a UI-hidden
 * event. Returning to foreground within that delay cancels the runnable before it sends anything.
 */
package com.im.stealthtalk;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.im.stealthtalk.analitics.eTracker;
import com.im.stealthtalk.api.controls.file_transfer.file_upload.eFileUploadManager;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.jni.events.background.eJNIEventBackgroundUIHidden;
import com.im.stealthtalk.jni.events.history.eJNIEventHistoryTrimMemory;
import com.im.stealthtalk.ui.utils.eUtilsAppServices;
import com.im.stealthtalk.ui.utils.eUtilsFonts;
import com.im.stealthtalk.ui.utils.eUtilsUiThread;
import com.im.stealthtalk.utils.eUtilsConst;

public class eApplication extends Application {
  /**
   * Assigned at the start of onCreate, so Instance() and ApplicationContext() return null or fail
   * before that point.
   */
  private static eApplication application;
  /**
   * Filled in by ePhoneNumberUtilTask on a worker thread, so PhoneNumberUtil() returns null until
   * that task has run.
   */
  private static PhoneNumberUtil phoneNumberUtil;
  public static boolean isBackgroundMode;

  private final Runnable backgroundModeEnabler = () -> {
    eLog.INSTANCE.DEBUG("eApplication", "[OnApplicationBackgroundMode] go in background");
    eCore.EventSend(new eJNIEventBackgroundUIHidden(true));
  };

  @Override
  public void onCreate() {
    // store reference to application object
    eApplication.application = this;
    eLog.INSTANCE.Init();
    registerActivityLifecycleCallbacks(new eActivityLifecycleCallbacks(this));
    // Loading the phone-number metadata runs off the main thread so it does not delay start-up.
    new ePhoneNumberUtilTask().execute();

    eUtilsUiThread.Init();
    eUtilsAppServices.INSTANCE.Init();
    eUtilsFonts.Init();
    eUtilsFonts.ConfigureFontScaling();
    eFileUploadManager.Initialize();

    //initialize analytic library
    if (eUtilsConst.INSTANCE.getIsMasterRelease()) {
      eTracker.Init();
    }

    eCore.Get().Init();

    super.onCreate();
  }

  static private class ePhoneNumberUtilTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(final Void... params) {
      eApplication.phoneNumberUtil = PhoneNumberUtil.getInstance();

      return null;
    }
  }

  @Override
  public void onTrimMemory(int _level) {
    super.onTrimMemory(_level);

    eLog.INSTANCE.DEBUG("eApplication", "[onTrimMemory] _level/" + _level);
    // The raw trim level is forwarded unchanged to the core as a history trim event.
    eCore.EventSend(new eJNIEventHistoryTrimMemory(_level));
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    eLog.INSTANCE.DEBUG("eApplication", "[onLowMemory]");
  }

  public void OnApplicationBackgroundMode(boolean isBackground) {
    // Repeated calls with the same state return early, so eCore and the UI thread see only real
    // transitions.
    if (isBackgroundMode == isBackground)
      return;

    isBackgroundMode = isBackground;

    eCore.Get().BackgroundModeUpdate(isBackgroundMode);

    if (isBackgroundMode) {
      eLog.INSTANCE.DEBUG("eApplication", "[OnApplicationBackgroundMode] put callback");
      // The hidden event is delayed 1000 ms, so a switch back to foreground within that second
      // cancels it and the core never receives hidden(true).
      eUtilsUiThread.PostDelayed(this.backgroundModeEnabler, 1000L);
    }
    else {
      eLog.INSTANCE.DEBUG("eApplication", "[OnApplicationBackgroundMode] go foreground");
      eUtilsUiThread.RemoveCallback(this.backgroundModeEnabler);
      // The visible event is sent even when the delayed hidden event was cancelled before it ran.
      eCore.EventSend(new eJNIEventBackgroundUIHidden(false));
    }
  }

  // getter static function to access application object
  public static eApplication Instance() { return eApplication.application; }
  public static Context ApplicationContext() {
    return application.getApplicationContext();
  }
  public static PhoneNumberUtil PhoneNumberUtil() {
    return phoneNumberUtil;
  }
}
