/*
 * A list of notification entries searched linearly by uid; lookups and deletes act on the first
 * match only.
 */
package com.im.stealthtalk.api.controls.notifications_control;

import java.util.ArrayList;

public class eNotificationItems extends ArrayList<eNotificationItem>
{
  public eNotificationItem FindByUid(int uid)
  {
    for (eNotificationItem item : this)
      if (item.Uid() == uid)
        return item;
    return null;
  } //end FindByUid

  public boolean DeleteByUid(int uid)
  {
    for (eNotificationItem item : this)
      if (item.Uid() == uid)
        {
        // Returning right after remove means the for-each iterator is never advanced over the
        // changed list.
        remove(item);
        return true;
        }
    return false;
  } //end DeleteByUid
} //end class eNotificationItems
