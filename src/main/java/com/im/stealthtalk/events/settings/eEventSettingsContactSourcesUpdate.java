package com.im.stealthtalk.events.settings;

import com.im.stealthtalk.events.eEvent;

/**
 * Carries the id of the contacts source group that changed; read through getGroupId().
 */
public class eEventSettingsContactSourcesUpdate extends eEvent {
    private final long groupId;

    public eEventSettingsContactSourcesUpdate(long groupId) {
        super(EVENT_SETTINGS_CONTACTS_SOURCES_UPDATE);
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }
}
