package com.im.stealthtalk.events;

/**
 * Carries the offline work flag; a Java getter, so Kotlin reads both isOffline and isOffline().
 */
public class eEventOfflineUpdate extends eEvent {
    private final boolean isOffline;

    public eEventOfflineUpdate(boolean isOffline) {
        super(EVENT_OFFLINE_WORK);
        this.isOffline = isOffline;
    }

    public boolean isOffline() {
        return isOffline;
    }
}
