package com.im.stealthtalk.api.file_manager;

import android.graphics.Bitmap;
import android.util.LruCache;

public class eImageCache
{
  protected LruCache<String,Bitmap> imageCache;

  public eImageCache()
  {
    // Memory cache setup.
    final int cacheSize = 4 * 1024 * 1024; // 4MB
    // 4 MB is 4,194,304 bytes. A 512x512 ARGB_8888 bitmap takes 1,048,576 bytes, so about four
    // such entries fit before the least recently used one is evicted.
    imageCache = new LruCache<String,Bitmap>(cacheSize)
    {
      // Measure entries in bytes so that the limit above is a memory size.
      @Override
      protected int sizeOf( String key, Bitmap value )
      {
        return value.getByteCount();
      }
    };
  } //end eImageCache

  public synchronized void Add( Bitmap picture, String url )
  {
    imageCache.put( url, picture );
  } //end Add

  public synchronized void Delete( String url )
  {
    imageCache.remove( url );
  } //end Delete

  /**
   * Returns null when the URL is absent or already evicted. A hit marks the entry as most recently
   * used.
   */
  public synchronized Bitmap Capture( String url )
  {
    return imageCache.get( url );
  } //end Capture

  public synchronized void Clear()
  {
    imageCache.evictAll();
  } //end Clear
} //end class eImageCache
