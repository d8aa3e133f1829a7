package com.im.stealthtalk.ui.utils.url_preview;

import android.graphics.Bitmap;

/**
 * Receives the downloaded preview image for the chat item with the given uid; the bitmap is null
 * when the download failed.
 */
public interface eURLImageLoadCompleteListener {
    void OnURLImageLoadComplete(boolean result, int itemUid, Bitmap bitmap);
}
