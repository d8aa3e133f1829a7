/*
 * Groups Android runtime permissions into feature-level constants, each backed by a fixed array of
 * manifest permission names, and checks them against the application context. The Bluetooth group
 * is chosen once, when eInternal is initialised, from the running SDK level. eStatusCallback turns
 * a boolean check result into a success or an error call.
 */
package com.im.stealthtalk.api.controls.permissions_control;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.im.stealthtalk.eApplication;

import java.util.ArrayList;

public enum ePermission
{
  STORAGE(eInternal.STORAGE_PERMISSIONS),
  
  LOCATION(eInternal.LOCATION_PERMISSIONS),
  
  CAMERA(eInternal.CAMERA_PERMISSIONS),
  
  CONTACTS(eInternal.CONTACT_PERMISSIONS),
  
  CALL(eInternal.CALL_PERMISSIONS),
  
  BLUETOOTH(eInternal.BLUETOOTH_PERMISSIONS),
  ;

  private final String[] permissions;

  ePermission(String... permissions)
  {
    this.permissions = permissions;
  }

  /**
   * Returns the constant's own array, the same one eInternal holds, not a copy.
   */
  public String[] ManifestPermissions()
  {
    return permissions;
  }

  /**
   * A group counts as granted only when every name in it is granted. One denied name makes the
   * whole group false: if WRITE_CONTACTS is denied while READ_CONTACTS is allowed, CONTACTS is
   * false.
   */
  public boolean IsGranted()
  {
    for (final String permission : permissions)
      switch (ContextCompat.
        checkSelfPermission(eApplication.Instance(), permission))
        {
        // break leaves only the switch, so the loop goes on to check the next name.
        case PackageManager.PERMISSION_GRANTED: break;
        default: return false;
        }
    return true;
  }

  /**
   * Permission check result split into success and error; a denial reports PERMISSION_DENIED.
   */
  public interface eStatusCallback extends ePermissionCheckListener
  {
    void OnSuccess(ePermission permission);

    void OnError(ePermission permission, int status);

    @Override
    default void OnPermissionCheckResult(ePermission permission, boolean granted)
    {
      if (granted) OnSuccess(permission);
      else OnError(permission, PackageManager.PERMISSION_DENIED);
    }
  }

  static class eInternal
  {

    static final String[] STORAGE_PERMISSIONS =
    {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    static final String[] LOCATION_PERMISSIONS =
    {
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION,
    };

    static final String[] CAMERA_PERMISSIONS =
    {
      Manifest.permission.CAMERA,
    };

    static final String[] CONTACT_PERMISSIONS =
    {
      Manifest.permission.READ_CONTACTS,
      Manifest.permission.WRITE_CONTACTS,
    };

    static final String[] CALL_PERMISSIONS =
    {
      Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Computed once at class initialisation, so the array stays fixed for the life of the process.
     */
    static final String[] BLUETOOTH_PERMISSIONS = InitDT();
    static String[] InitDT()
    {
      ArrayList<String> permissions = new ArrayList<>();

      // BLUETOOTH is declared up to API level 30; from S on, the three below take its place.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        permissions.add(Manifest.permission.BLUETOOTH);
      // BLUETOOTH_ADMIN is added on every SDK level. Below S the result is BLUETOOTH and
      // BLUETOOTH_ADMIN; from S on it is BLUETOOTH_ADMIN, BLUETOOTH_ADVERTISE, BLUETOOTH_SCAN and
      // BLUETOOTH_CONNECT.
      permissions.add(Manifest.permission.BLUETOOTH_ADMIN);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
        permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        } //end if

      return permissions.toArray(new String[0]);
    } //end InitDT
  } //end class eInternal
} //end enum ePermission
