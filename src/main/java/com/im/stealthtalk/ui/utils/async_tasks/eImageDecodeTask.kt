package com.im.stealthtalk.ui.utils.async_tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask

/**
 * Decodes base64 image data into a bitmap off the UI thread; bytes that are not an image give
 * null.
 */
class eImageDecodeTask(private val _base64: String) : eAsyncTask<Void, Void, Bitmap>() {

    override fun doInBackground(vararg _params: Void?): Bitmap? {
        val bytes = Base64.decode(_base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
