package com.im.stealthtalk.events.call;

import com.im.stealthtalk.events.eEvent;

/**
 * Carries whether the voice is now muted; a Java getter, so Kotlin reads both on and getOn().
 */
public class eEventMediaVoiceMuteSwitched extends eEvent {
    private final boolean on;

    public eEventMediaVoiceMuteSwitched(boolean on) {
        super(EVENT_MEDIA_VOICE_MUTE_SWITCHED);
        this.on = on;
    }

    public boolean getOn() {
        return on;
    }
}
