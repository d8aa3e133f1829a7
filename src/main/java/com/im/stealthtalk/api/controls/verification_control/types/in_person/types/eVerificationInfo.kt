/*
 * Holds a signaling and a media public key and converts them to and from one string. In that
 * string, two decimal lengths, each followed by '!', come before the two keys written back to
 * back. Parsing cuts the keys by length, not by splitter, so a key may contain '!'. A parse that
 * fails leaves both keys null, and IsValid then returns false.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.types

import com.im.stealthtalk.api.types.eLog

import java.util.Locale

class eVerificationInfo
{
    /* Constants */
    private val TAG = "eVerificationInfo"
    private val SPLITTER = '!'

    /* Properties */
    private var publicKeySignaling: String? = null
    private var publicKeyMedia: String? = null

    /* Constructors */
    constructor(_verificationInfoSerialized: String)
    {
        eLog.DEBUG(TAG, "[constructor] _verificationInfoSerialized/$_verificationInfoSerialized")

        this.Unserialize(_verificationInfoSerialized)
    }

    constructor(_publicKeySignaling: String?, _publicKeyMedia: String?)
    {
        this.publicKeySignaling = _publicKeySignaling
        this.publicKeyMedia = _publicKeyMedia
    }

    /* Un/serialize */
    private fun Unserialize(_verificationInfoSerialized: String?)
    {
        if (null != _verificationInfoSerialized)
        {
            var _idx = _verificationInfoSerialized.indexOf(SPLITTER)
            if (-1 != _idx)
            {
                try
                {
                    // The post-increment passes the first splitter's index to substring and then
                    // moves past it. For "3!2!abcXY", the signaling length is 3, the second
                    // splitter is at 3, and the media length is read from index 2.
                    val _publicKeySignalingLength = _verificationInfoSerialized.substring(0, _idx++).toInt()
                    val _splitterIdx = _verificationInfoSerialized.indexOf(SPLITTER, _idx)
                    if (-1 == _splitterIdx)
                    {
                        eLog.DEBUG("[eQRVerificationInfo]", "Unserialize failed/missing splitter")
                        return
                    }
                    val _publicKeyMediaLength = _verificationInfoSerialized.substring(_idx, _splitterIdx).toInt()

                    // Key data starts right after the second splitter
                    _idx = _splitterIdx + 1

                    val _available = _verificationInfoSerialized.length - _idx
                    // Negative lengths are rejected because toInt accepts a sign. The checks run
                    // in this order so the subtraction always uses lengths already known to fit.
                    // In the example, data starts at 4 with 5 characters available; 3 fits, 2 fits
                    // the remaining 2, and the result is "abc" and "XY". Any characters after the
                    // media key are ignored.
                    if (_publicKeySignalingLength < 0 || _publicKeyMediaLength < 0 ||
                        _publicKeySignalingLength > _available ||
                        _publicKeyMediaLength > _available - _publicKeySignalingLength)
                    {
                        eLog.DEBUG("[eQRVerificationInfo]", "Unserialize failed/invalid lengths")
                        return
                    }

                    this.publicKeySignaling = _verificationInfoSerialized.substring(_idx, _idx + _publicKeySignalingLength)
                    this.publicKeyMedia = _verificationInfoSerialized.substring(_idx + _publicKeySignalingLength, _idx + _publicKeySignalingLength + _publicKeyMediaLength)
                }
                catch (e: NumberFormatException)
                {
                    // This catches a length prefix that is empty, not a number, or too large for
                    // Int.
                    eLog.DEBUG("[eQRVerificationInfo]", "Unserialize failed/${e.localizedMessage}")
                }
            }
        }
    }

    public fun Serialize(): String
    {
        if (null == this.publicKeySignaling)
            this.publicKeySignaling = "PUBLic key signaling"

        if (null == this.publicKeyMedia)
            this.publicKeyMedia = "PUBLic key media"

        // Locale.ENGLISH keeps the digits ASCII so Unserialize's toInt can read them back. The
        // lengths count UTF-16 units, which matches the substring indices used when parsing.
        return String.format(Locale.ENGLISH, "%d$SPLITTER%d$SPLITTER%s%s", publicKeySignaling!!.length, publicKeyMedia!!.length, publicKeySignaling, publicKeyMedia)
    }

    fun IsValid(): Boolean = (null != this.publicKeySignaling) && (null != this.publicKeyMedia)

    fun PublicKeySignaling(): String? = this.publicKeySignaling
    fun PublicKeyMedia(): String? = this.publicKeyMedia
}
