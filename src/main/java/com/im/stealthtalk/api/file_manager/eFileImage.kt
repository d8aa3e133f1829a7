package com.im.stealthtalk.api.file_manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64

import androidx.exifinterface.media.ExifInterface

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication

import java.io.ByteArrayOutputStream

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An image file addressed by its uri: decodes it upright, scaled down to a size, and encodes it as
 * base64 JPEG within a byte budget.
 */
class eFileImage(private val uri: Uri) {

    fun URI(): Uri = uri

    /**
     * maxSize 0 keeps the full size; otherwise neither side exceeds maxSize. Null when the file
     * cannot be read or decoded.
     */
    fun GetPreview(maxSize: Int): Bitmap? {
        try {
            val resolver = eApplication.Instance().contentResolver
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
                return null

            // Power-of-two subsampling while both sides stay at least maxSize.
            var sampleSize = 1
            if (maxSize > 0)
                while (bounds.outWidth / (sampleSize * 2) >= maxSize && bounds.outHeight / (sampleSize * 2) >= maxSize)
                    sampleSize *= 2

            var bitmap = resolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            } ?: return null

            if (maxSize > 0)
                bitmap = GetAdjustBitmap(bitmap.width, bitmap.height, true, maxSize, maxSize, bitmap)

            val orientation = resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
            val degrees = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            if (degrees != 0f)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)

            return bitmap
        } catch (e: Exception) {
            eLog.ERROR(TAG, "[GetPreview] ${e.localizedMessage}")
            return null
        }
    }

    /**
     * The image as base64 JPEG of at most maxBytes bytes before encoding, or null.
     */
    fun Compress(maxBytes: Int): String? =
        GetPreview(COMPRESS_SIZE_MAX)?.let { CompressToString(it, maxBytes) }

    companion object {
        private const val TAG = "eFileImage"
        private const val COMPRESS_SIZE_MAX = 1280

        /**
         * Scales the bitmap down to fit inside width x height, keeping its proportions; a bitmap
         * that already fits is returned as is. filter is passed to Bitmap.createScaledBitmap.
         */
        @JvmStatic
        fun GetAdjustBitmap(srcWidth: Int, srcHeight: Int, filter: Boolean, width: Int, height: Int, bitmap: Bitmap): Bitmap {
            val scale = min(width.toFloat() / srcWidth, height.toFloat() / srcHeight)
            if (scale >= 1f)
                return bitmap
            return Bitmap.createScaledBitmap(bitmap,
                maxOf(1, (srcWidth * scale).roundToInt()), maxOf(1, (srcHeight * scale).roundToInt()), filter)
        }

        /**
         * Lowers the JPEG quality, then halves the size, until the data fits in maxBytes.
         */
        @JvmStatic
        fun CompressToString(bitmap: Bitmap, maxBytes: Int): String {
            var image = bitmap
            while (true) {
                var quality = 90
                while (true) {
                    val stream = ByteArrayOutputStream()
                    image.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                    if (stream.size() <= maxBytes || (quality <= 10 && (image.width <= 16 || image.height <= 16)))
                        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                    if (quality <= 10)
                        break
                    quality -= 10
                }
                image = Bitmap.createScaledBitmap(image, image.width / 2, image.height / 2, true)
            }
        }
    }
}
