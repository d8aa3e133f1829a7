/*
 * Collects device, app, display and storage details when constructed and writes each one to the
 * debug log. A static block runs once, on first use of the class, and derives layout limits from
 * the application's resources and screen size. Both the static block and the constructor reach
 * resources and services through eApplication.Instance(). For that reason this class must not be
 * touched before eApplication.onCreate has stored the instance.
 */
package com.im.stealthtalk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.utils.eUtilsAppServices;
import com.im.stealthtalk.ui.utils.eUtilsEnvironment;

import java.util.Locale;

public class eConfig
{
  /**
   * Read from a resource as a float through TypedValue.getFloat, not as an integer.
   */
  public final static float maxItemWidthFraction;
  public final static float density;
  /**
   * Set once from the orientation at class-load time and not recomputed by this class when the
   * device rotates.
   */
  public static int maxWidth;
  public final String externalFolderPath;
  public final String internalStoragePath;
  public final String downloadsSystemPath;
  public final String dbPath;

  public String deviceName;
  public String deviceModel;
  public String deviceID;
  public String deviceOSName;
  public String deviceOSVersion;
  public String deviceDesc;
  public String bluetoothName;
  public String appName;
  public String appVersionNumber;
  public float  screenWidth;
  public float  screenHeight;


  static {
    TypedValue typedValue = new TypedValue();

    // Passing true resolves resource references, so typedValue holds the final value before
    // getFloat reads it.
    eApplication.Instance().getResources().getValue(R.integer.max_item_width_percent, typedValue, true);
    maxItemWidthFraction = typedValue.getFloat();

    DisplayMetrics displayMetrics = eApplication.Instance().getResources().getDisplayMetrics();
    density = displayMetrics.density;

    int orientation = eApplication.Instance().getResources().getConfiguration().orientation;
    // Portrait uses 60% of the width in pixels; otherwise 70% of the height, e.g. a 1080x2340
    // portrait screen gives (int)(0.6*1080)=648, and a landscape screen with heightPixels 1080
    // gives 756.
    if (orientation == Configuration.ORIENTATION_PORTRAIT)
      maxWidth = (int)(0.6 * displayMetrics.widthPixels);
    else
      maxWidth = (int)(0.7 * displayMetrics.heightPixels);
  }

  public eConfig()
  {
    externalFolderPath = eUtilsEnvironment.PATH_STORAGE_EXTERNAL;
    internalStoragePath = eUtilsEnvironment.PATH_STORAGE_INTERNAL;
    // Resolves the shared public Downloads folder on external storage, unlike the app-specific
    // paths taken from eUtilsEnvironment.
    downloadsSystemPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    dbPath = eUtilsEnvironment.PATH_DB;

    deviceName        = null;
    deviceModel       = Build.MODEL;
    deviceID          = Settings.Secure.getString(eApplication.Instance().getContentResolver(), Settings.Secure.ANDROID_ID);
    deviceOSName      = Build.VERSION.CODENAME;
    deviceOSVersion   = Build.VERSION.RELEASE;
    // Formatted while deviceName is still null, and %s prints null as the text "null", so the
    // result reads "null/<release>/<model>".
    deviceDesc        = String.format("%s/%s/%s", deviceName, deviceOSVersion, deviceModel);
    bluetoothName     = null;
    try {
      // Flag 0 asks for basic package data only; the package name and version name are all that is
      // read here.
      PackageInfo packageInfo = eApplication.Instance().getPackageManager().getPackageInfo(eApplication.Instance().getPackageName(), 0);
      appName           = packageInfo.packageName;
      appVersionNumber  = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException pkgManagerException) {
      // On failure appName and appVersionNumber stay null, and only a debug line records it.
      eLog.INSTANCE.DEBUG( getClass().getSimpleName(), pkgManagerException.getLocalizedMessage() );
    }
    // bluetoothName is null at this point, so deviceName ends up null.
    deviceName        = bluetoothName;
    WindowManager wm = (WindowManager) eApplication.Instance().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    // Fills metrics with the default display's size in pixels, which are stored as floats below.
    display.getMetrics(metrics);
    screenWidth       = metrics.widthPixels;
    screenHeight      = metrics.heightPixels;

    eLog.INSTANCE.DEBUG("CONFIG", String.format("deviceModel = %s", deviceModel));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("deviceID = %s", deviceID));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("deviceOSName = %s", deviceOSName ));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("deviceOSVersion = %s", deviceOSVersion ));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("deviceDesc = %s", deviceDesc));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("bluetoothName = %s", bluetoothName));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("appName = %s", appName));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("appVersionNumber = %s", appVersionNumber));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("screenWidth = %s", screenWidth));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("screenHeight = %s", screenHeight));
    // Logs the dpi from this display's metrics, not the static density scale factor.
    eLog.INSTANCE.DEBUG("CONFIG", String.format("density = %d", metrics.densityDpi));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("externalFolderPath = %s", externalFolderPath));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("internalStoragePath = %s", internalStoragePath));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("downloadsSystemPath = %s", downloadsSystemPath));
    eLog.INSTANCE.DEBUG("CONFIG", String.format("dbPath = %s", dbPath));

    AudioManager am = eUtilsAppServices.INSTANCE.AudioManager();
    // AudioManager returns the output sample rate as a string, or null when the device does not
    // report it. The value is only logged.
    String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
    eLog.INSTANCE.DEBUG("CONFIG", String.format(Locale.getDefault(), "SAMPLE_RATE = %s", sampleRate));
  }
}
