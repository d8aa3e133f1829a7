/*
 * Holds one notification entry for a user id. It is either a message with text and image or
 * protected flags, or a call marked by a non-negative call action. Fields are read and overwritten
 * through getter and setter pairs of the same name.
 */
package com.im.stealthtalk.api.controls.notifications_control;

public class eNotificationItem
{
  private long dt;
  /**
   * A callAction of -1 marks a message entry; IsCall treats any value of 0 or more, including 0,
   * as a call.
   */
  private int uid, unreadCount, callAction;
  private String text;
  private boolean isProtected, isImage;

  public eNotificationItem(long dt, int uid, int unreadCount, boolean isProtected, boolean isImage, String text)
  {
    this.dt = dt;
    this.uid = uid;
    this.isProtected = isProtected;
    this.isImage = isImage;
    this.unreadCount = unreadCount;
    this.text = text;
    callAction = -1;
  }

  /**
   * Builds a call entry: text is null, and isImage keeps its default of false.
   */
  public eNotificationItem(long dt, int uid, int unreadCount,
    boolean isProtected, int callAction)
  {
    this.dt = dt;
    this.uid = uid;
    this.isProtected = isProtected;
    this.unreadCount = unreadCount;
    this.callAction = callAction;
    text = null;
  }

  public boolean IsCall()
  {
    return callAction >= 0;
  } //end IsCall

  public long DT()
  {
    return dt;
  } //end DT

  public int Uid()
  {
    return uid;
  } //end Uid

  public String Text()
  {
    return text;
  } //end Text

  public boolean IsProtected()
  {
    return isProtected;
  } //end IsProtected

  public boolean IsImage()
  {
    return isImage;
  } //end IsImage

  public int UnreadCount()
  {
    return unreadCount;
  } //end UnreadCount

  public int CallAction()
  {
    return callAction;
  } // end CallAction

  public void DT(long dt)
  {
    this.dt = dt;
  } //end DT

  public void Uid(int uid)
  {
    this.uid = uid;
  } //end Uid

  public void Text(String text)
  {
    this.text = text;
  } //end Text

  public void Protected(boolean isProtected)
  {
    this.isProtected = isProtected;
  } //end Protected

  public void IsImage(boolean isImage)
  {
    this.isImage = isImage;
  } //end IsImage

  public void UnreadCount(int unreadCount)
  {
    this.unreadCount = unreadCount;
  } //end UnreadCount

  /**
   * Setting any negative value makes IsCall report the entry as a non-call again.
   */
  public void CallAction(int callAction)
  {
    this.callAction = callAction;
  } //end CallAction
} //end class eNotificationItem
