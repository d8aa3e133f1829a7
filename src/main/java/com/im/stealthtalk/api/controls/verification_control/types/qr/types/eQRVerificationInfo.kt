/*
 * Holds a user id, a serialized phone number and two public keys, and converts them to and from
 * one length-prefixed string. The string constructor parses that string; the other constructor
 * takes the four values directly. Serialize writes the lengths of the first three values,
 * separated by '!', followed by all four values joined together. Unserialize reads the same layout
 * back, and the media key takes whatever text is left. If parsing stops early, the fields keep
 * their defaults: uidTRI -1 and null strings.
 */
package com.im.stealthtalk.api.controls.verification_control.types.qr.types

import com.im.stealthtalk.api.types.eLog
import java.util.Locale

class eQRVerificationInfo {

    /**
     * Separates only the three leading length numbers; the values after them are cut out by
     * length, so they may contain this character.
     */
    private val SPLITTER = '!';

    /**
     * -1 marks "not set"; IsValid accepts only values above zero.
     */
    private var uidTRI = -1;

    private var phoneNumberSerialized:String?=null;

    private var publicKeySignaling:String?=null;

    private var publicKeyMedia:String?=null;

    constructor(_qrVerificationInfoSerialized:String){
        eLog.DEBUG("QR", _qrVerificationInfoSerialized);
        Unserialize(_qrVerificationInfoSerialized);
    }

    constructor(_uidTRI:Int,_phoneNumberSerialized:String,_publicKeySignaling:String?,_publicKeyMedia:String?){
        uidTRI = _uidTRI;
        phoneNumberSerialized = _phoneNumberSerialized;
        publicKeySignaling = _publicKeySignaling;
        publicKeyMedia = _publicKeyMedia;
    }

    // Format: "<len uid>!<len phone>!<len sigKey>!<uid><phone><sigKey><mediaKey>"
    private fun Unserialize(_qrVerificationInfoSerialized:String?){
        if(_qrVerificationInfoSerialized == null)
            return;
        // If any of the three separators is missing, the method returns without touching the
        // fields.
        val first = _qrVerificationInfoSerialized.indexOf(SPLITTER);
        if(first == -1)
            return;
        val second = _qrVerificationInfoSerialized.indexOf(SPLITTER,first + 1);
        if(second == -1)
            return;
        val third = _qrVerificationInfoSerialized.indexOf(SPLITTER,second + 1);
        if(third == -1)
            return;
        try{
            val uidTRILength = _qrVerificationInfoSerialized.substring(0,first).toInt();
            val phoneNumberSerializedLength = _qrVerificationInfoSerialized.substring(first + 1,second).toInt();
            val publicKeySignalingLength = _qrVerificationInfoSerialized.substring(second + 1,third).toInt();
            val fieldsStartIndex = third + 1;
            val remainingLength = _qrVerificationInfoSerialized.length - fieldsStartIndex;
            // Checks every length against the text left after the third separator, so the
            // substring calls below stay in range. Example: "2!3!1!42555Kxyz" leaves 9 characters
            // and gives uid 42, phone "555", signaling key "K" and media key "xyz".
            if(uidTRILength < 0 || phoneNumberSerializedLength < 0 || publicKeySignalingLength < 0 ||
                uidTRILength > remainingLength ||
                phoneNumberSerializedLength > remainingLength - uidTRILength ||
                publicKeySignalingLength > remainingLength - uidTRILength - phoneNumberSerializedLength){
                eLog.DEBUG("[eQRVerificationInfo]","Unserialize failed/length out of range");
                return;
            }
            val uidTRISubstringStartIndex = fieldsStartIndex;
            val phoneNumberSubstringStartIndex = uidTRISubstringStartIndex + uidTRILength;
            val publicKeySignalingSubstringStartIndex = phoneNumberSubstringStartIndex + phoneNumberSerializedLength;
            val publicKeyMediaSubstringStartIndex = publicKeySignalingSubstringStartIndex + publicKeySignalingLength;

            // The uid is parsed before any field is assigned, so a non-numeric uid leaves every
            // field at its default.
            uidTRI = _qrVerificationInfoSerialized.substring(uidTRISubstringStartIndex,phoneNumberSubstringStartIndex).toInt();
            phoneNumberSerialized = _qrVerificationInfoSerialized.substring(phoneNumberSubstringStartIndex,publicKeySignalingSubstringStartIndex);
            publicKeySignaling = _qrVerificationInfoSerialized.substring(publicKeySignalingSubstringStartIndex,publicKeyMediaSubstringStartIndex);
            publicKeyMedia = _qrVerificationInfoSerialized.substring(publicKeyMediaSubstringStartIndex);
        }catch (exc:NumberFormatException){
            eLog.DEBUG("[eQRVerificationInfo]","Unserialize failed/" + exc.localizedMessage);
        }
    }

    fun Serialize():String{
        val uidTRIStr = uidTRI.toString();
        // On a null value, toString yields the text "null", so that text is written and would be
        // read back as a four-character value.
        val phoneNumberStr = phoneNumberSerialized.toString();
        val publicKeySignalingStr = publicKeySignaling.toString();
        val publicKeyMediaStr = publicKeyMedia.toString();
        return String.format(
            Locale.getDefault(),
            "%d!%d!%d!%s%s%s%s",
            uidTRIStr.length,
            phoneNumberStr.length,
            publicKeySignalingStr.length,
            uidTRIStr,
            phoneNumberStr,
            publicKeySignalingStr,
            publicKeyMediaStr
        );
    }

    /**
     * Requires a positive uid and non-empty phone number and keys.
     */
    fun IsValid():Boolean{
        return  uidTRI > 0 &&
                !phoneNumberSerialized!!.isEmpty() &&
                !publicKeySignaling!!.isEmpty() &&
                !publicKeyMedia!!.isEmpty();
    }

    fun UidTRI():Int{
        return uidTRI;
    }

    fun PhoneNumberSerialized():String?{
        return phoneNumberSerialized;
    }

    fun PublicKeySignaling():String?{
        return publicKeySignaling;
    }

    fun PublicKeyMedia():String?{
        return publicKeyMedia;
    }

}
