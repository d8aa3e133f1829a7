/*
 * Contact avatar variant for an account entry. It draws either a rounded bitmap or a default
 * avatar, and it shows a selected marker when the account is the default one. The isDefault flag
 * drives both the direct icon update and GetVerificationStatusResourceId.
 */
package com.im.stealthtalk.ui.custom_elements.contact_view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType

import kotlin.math.roundToInt

class eContactViewAccount @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : eContactView(_context, attrs, defStyleAttr, R.layout.contact_view_default)
{
//fields----------------------------
    private var isDefault = false

//protected methods----------------------------
    override fun GetCircleDiameter() : Int = 40
    override fun GetOnlineRingResourceId() : Int = R.drawable.online_status_ring_on
    override fun GetVerificationStatusResourceId(verificationType : eVerificationType, _isPRO: Boolean) : Int {
        // The arguments are ignored; only isDefault decides between the selected marker and a
        // transparent image.
        return if (isDefault) R.drawable.ic_drawer_account_selected else R.color.transparent
    }
//public methods----------------------------
    fun AvatarUpdate(_avatar : Bitmap?, _isDefault: Boolean)
    {
        if (_avatar != null)
        {
            // The target size is the 40 diameter times scale, rounded. For example, a scale of 2.5
            // gives 100.
            this.contactView?.UpdateRound(_avatar, (GetCircleDiameter() * scale).roundToInt())
        }
        else
        {
            this.contactView.setImageResource(R.drawable.default_avatar)
        }

        // Stored so that later calls to GetVerificationStatusResourceId agree with the icon set
        // below.
        isDefault = _isDefault

        // Uses the same choice as GetVerificationStatusResourceId, so the icon updates at once.
        verificationStatusIcon.setImageResource(if (_isDefault) R.drawable.ic_drawer_account_selected else R.color.transparent)
    }

//init----------------------------
    init{
        OnlineStatusSet()
    }
//private methods----------------------------
//nested types----------------------------

//companion----------------------------
    companion object
    {
    }
}
