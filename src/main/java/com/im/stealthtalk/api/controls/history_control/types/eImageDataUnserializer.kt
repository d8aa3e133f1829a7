/*
 * Splits a colon-separated image payload into image data and a hex-encoded UTF-8 caption, parsing
 * once at construction. The first segment becomes the image data, and the second is decoded two
 * hex digits per byte. If that decode throws, the fallback treats everything before the last colon
 * as image data, re-encoded to Base64 from its ISO-8859-1 bytes, and the text after that colon as
 * the caption. Callers read the results through the accessors.
 */
package com.im.stealthtalk.api.controls.history_control.types

import android.util.Base64

import com.im.stealthtalk.api.types.eLog

class eImageDataUnserializer(val data: String?)
{
    private var imageData: String? = null
    private var caption: String? = null

    /**
     * Parsing runs here, so the fields are settled before any accessor is called.
     */
    init
    {
        Process()
    }

    private fun Process()
    {
        eLog.DEBUG("eImageDataUnserializer", "[Process] data/${data?.length}")

        if (data == null)
        {
            return
        }

        val dataParts = data.split(':')

        // Segments after the second are ignored; a payload with no colon yields image data and a
        // null caption.
        dataParts.forEachIndexed { _index, _dataPart ->

            if (_index == 0)
            {
                eLog.DEBUG("eImageDataUnserializer", "[Process] _dataPart length/${_dataPart.length}")
                imageData = _dataPart
            }
            else if (_index == 1)
            {
                eLog.DEBUG("eImageDataUnserializer", "[Process] caption _index/$_index, _dataPart/$_dataPart")

                try
                {
                    // Each pair of hex digits becomes one byte, so 4869 gives bytes 0x48 0x69, the
                    // text Hi; a non-hex pair throws.
                    caption = _dataPart.chunked(2)
                        .map{ it.toInt(16).toByte() }
                        .toByteArray()
                        .toString(Charsets.UTF_8)
                }
                catch(e: Exception)
                {
                    eLog.ERROR("eImageDataUnserializer", "[Process] can't parse caption")
                    CheckDataForFixSentBug()
                }
            }
        }
    }


    // Зачем? В клиенте есть баг, в момент отправки. Убрать все это потом
    private fun CheckDataForFixSentBug()
    {
        eLog.DEBUG("eImageDataUnserializer", "[CheckDataForFixSentBug]")

        val _dataParts = data?.split(':')
        // With two or fewer segments there is no extra colon to rejoin, so the first pass results
        // stand.
        if (_dataParts == null || _dataParts.size <= 2)
        {
            return
        }

        // fix sent clients bug
        val _captionIndex = data!!.lastIndexOf(':')
        val _imageData = data.substring(0, _captionIndex)
        val _iso8859_1EncodeBase64 = _imageData.toByteArray(Charsets.ISO_8859_1)
        val _imageDataBase64 = Base64.encodeToString(_iso8859_1EncodeBase64, Base64.DEFAULT)

        imageData = _imageDataBase64

        try
        {
            val _captionData = data.substring(_captionIndex + 1)
            caption = _captionData.chunked(2)
                .map{ it.toInt(16).toByte() }
                .toByteArray()
                .toString(Charsets.UTF_8)
        }
        catch(e: Exception)
        {
            eLog.ERROR("eImageDataUnserializer", "[Process] can't parse caption")
        }
    }


    // Public
    fun IsValid(): Boolean = data != null && imageData != null


    fun ImageData(): String?
    {
        return imageData
    }


    fun Caption(): String?
    {
        return caption
    }

    companion object
}
