/*
 * Holds the account's secret question and email. Each setter broadcasts eEventRestoreInfoUpdate
 * carrying both current values.
 */
package com.im.stealthtalk.api.controls.account_control.types

import com.im.stealthtalk.events.account.eEventRestoreInfoUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventRouter

open class eRestoreInfo {
    private var secretQuestion: String? = null
    private var email: String? = null

    /**
     * Resets both values without broadcasting.
     */
    fun Clear() {
        secretQuestion = null
        email = null
    }

    /**
     * True only when both values are non-empty; a set question with an empty email gives false.
     */
    fun IsAvailable(): Boolean {
        return !(secretQuestion.isNullOrEmpty() || email.isNullOrEmpty())
    }

    fun SecretQuestion(): String? = secretQuestion
    fun Email(): String? = email

    fun SecretQuestion(secretQuestion : String?) {
        this.secretQuestion = secretQuestion
        OnUpdated();
    }

    fun Email(email : String?) {
        this.email = email
        OnUpdated();
    }

    private fun OnUpdated() {
        val _event: eEvent = eEventRestoreInfoUpdate(secretQuestion, email)
        eEventRouter.Send(_event)
    }
}
