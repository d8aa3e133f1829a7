/*
 * Holds account details delivered by the lobby: the current auth method, the auth time-off value,
 * the masked email and the secret question, each read and written through getter and setter
 * overloads of the same name.
 */
package com.im.stealthtalk.api.controls.lobby_control

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType

class eLobbyAccountInfo
{
    private var authMethodCurrent   : eAuthType? = null
    private var authTimeOff         : Int        = 0
    private var emailMasked         : String?    = null
    private var secretQuestion      : String?    = null

    fun IsRestoreInfoAvailable() : Boolean
    {
        // Restore info counts as available only when both the secret question and the masked email
        // are non-null and non-empty.
        return !secretQuestion.isNullOrEmpty() && !emailMasked.isNullOrEmpty()
    }

    fun AuthMethodCurrent() : eAuthType?
    {
        return authMethodCurrent
    }

    fun AuthTimeOff() : Int
    {
        return authTimeOff
    }

    fun SecretQuestion() : String?
    {
        return secretQuestion
    }

    fun EmailMasked() : String?
    {
        return emailMasked
    }

    fun AuthMethodCurrent (_authMethodCurrent: eAuthType)
    {
        this.authMethodCurrent = _authMethodCurrent
    }

    fun AuthTimeOff (authTimeOff : Int)
    {
        this.authTimeOff = authTimeOff
    }

    fun SecretQuestion (_secretQuestion : String)
    {
        this.secretQuestion = _secretQuestion
    }

    fun EmailMasked (_emailMasked : String)
    {
        this.emailMasked = _emailMasked
    }
}
