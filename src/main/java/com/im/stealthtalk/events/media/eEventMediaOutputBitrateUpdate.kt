package com.im.stealthtalk.events.media

import com.im.stealthtalk.events.eEvent

/**
 * Sent when the media output bitrate changes; listeners read it from the media control.
 */
class eEventMediaOutputBitrateUpdate : eEvent(1101) {
}
