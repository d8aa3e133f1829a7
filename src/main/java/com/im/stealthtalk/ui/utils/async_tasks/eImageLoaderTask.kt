/*
 * Loads a preview bitmap for a URI in the background by passing the URI and maxSize to
 * eFileImage.GetPreview; when Java callers omit maxSize, it is 0.
 */
package com.im.stealthtalk.ui.utils.async_tasks

import android.graphics.Bitmap
import android.net.Uri

import com.im.stealthtalk.api.file_manager.eFileImage
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask

class eImageLoaderTask @JvmOverloads constructor(private val uri: Uri, private val maxSize: Int = 0) :
    eAsyncTask<Void, Void, Bitmap>() {

    override fun doInBackground(vararg _params: Void?): Bitmap? =
        eFileImage(uri).GetPreview(maxSize)
}
