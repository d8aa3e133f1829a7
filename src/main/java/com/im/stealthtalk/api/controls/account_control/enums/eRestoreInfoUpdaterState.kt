/*
 * Names seven states for a restore-info updater, running from OPEN and INIT through COMPLETE or
 * one of two failure states.
 */
package com.im.stealthtalk.api.controls.account_control.enums

enum class eRestoreInfoUpdaterState
{
    OPEN,
    INIT,
    WAIT_START_ACK,
    STARTED,
    COMPLETE,
    FAIL_STARTING,
    FAIL_START
}
