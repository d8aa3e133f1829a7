package com.im.stealthtalk.events.call;

import com.im.stealthtalk.api.controls.call_control.enums.eCallState;
import com.im.stealthtalk.events.eEvent;

/**
 * Carries the new call state; a Java getter, so Kotlin reads both callState and getCallState().
 */
public class eEventCallStateUpdate extends eEvent {
    private final eCallState callState;

    public eEventCallStateUpdate(eCallState callState) {
        super(EVENT_CALL_STATE_UPDATE);
        this.callState = callState;
    }

    public eCallState getCallState() {
        return callState;
    }
}
