package com.im.stealthtalk.api.file_manager;

import com.im.stealthtalk.eApplication;

public class eFileManager
{
  protected eFileImages images;
  protected eImageCache contactsPhotoCache;

  /**
   * Must run before the accessors are used. Until then, and after Done(), they return null.
   */
  public void Init()
  {
    images = new eFileImages(eApplication.Instance());

    contactsPhotoCache = new eImageCache();
  } //end Init

  /**
   * Can be called more than once, because fields that are already null are skipped.
   */
  public void Done()
  {
    if (images != null)
      {
      images.Clear();
      images = null;
      } //end if

    if (contactsPhotoCache != null)
      {
      contactsPhotoCache.Clear();
      contactsPhotoCache = null;
      } //end if
  } //end Done

  public eFileImages FileImages()
  {
    return images;
  } //end FileImages

  public eImageCache ContactsPhotoCache()
  {
    return contactsPhotoCache;
  } //end ContactsPhotoCache
} //end class eFileManager
