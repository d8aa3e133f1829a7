/*
 * Event carrying one eVoiceDirection value, built on eEvent with code 1102.
 */
package com.im.stealthtalk.events.call

import com.im.stealthtalk.api.media.enums.eVoiceDirection
import com.im.stealthtalk.events.eEvent

class eEventMediaSpeakerSwitched(val voiceDirection: eVoiceDirection): eEvent(1102) {

}
