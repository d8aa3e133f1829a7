/*
 * Manages call audio for the native core: audio focus, speaker and Bluetooth routing, the voice
 * mute state, ring vibration and the output bitrate. Native events arrive through OnJNIEventHandle
 * and are dispatched by type code. Focus requests go to eMediaFocusManager and the result is
 * posted back to the core. Mute and bitrate updates are stored here and re-broadcast through
 * eEventRouter. Changes that start on the device side, such as volume presses, mute toggles and
 * focus changes, are sent to the core as JNI events. Init must run before use, and Done releases
 * the receivers, gives up any held focus and clears the state.
 */
package com.im.stealthtalk.api.controls.media_control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.im.stealthtalk.api.media.enums.eVoiceDirection;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.events.call.eEventMediaSpeakerSwitched;
import com.im.stealthtalk.events.call.eEventMediaVoiceMuteSwitched;
import com.im.stealthtalk.events.eEventRouter;
import com.im.stealthtalk.events.media.eEventMediaOutputBitrateUpdate;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaFocusAbandon;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaFocusGain;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaFocusGranted;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaFocusLoss;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaFocusRequest;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaOutputBitrateUpdate;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaVoiceMuteSwitch;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaVoiceMuteSwitched;
import com.im.stealthtalk.jni.events.media.eJNIEventMediaVolumeButtonPressed;
import com.im.stealthtalk.ui.utils.eUtilsAppServices;

public class eMediaControl{

    /**
     * Timings are in milliseconds, alternating off and on: no delay, 300 vibrating, 2000 paused.
     * With repeat index 0 the pattern loops until it is cancelled.
     */
    private static final long[] VIBRATION_PATTERN = {0L, 300L, 2000L};

    /**
     * Read only through StreamType, which gives -1 for any missing key. It is cleared in both Init
     * and Done.
     */
    private SparseIntArray mediaItems = new SparseIntArray();

    private Vibrator vibrator = null;

    private boolean isVoiceMuted = false;

    /**
     * Holds the last requested vibration state so that the ringer-mode receiver can apply it
     * again.
     */
    private boolean vibrateEnabled = false;

    private int bitrate = 0;

    private BroadcastReceiver ringerModeChangedReceiver = null;

    private eVoiceDirection voiceDirection = eVoiceDirection.NORMAL;

    private eMediaFocusManager focusManager = new eMediaFocusManager(this);

    private eMediaButtonPressListener mediaButtonPressListener = new eMediaButtonPressListener(this);

    public void Init() {
        focusManager.Init();

        mediaButtonPressListener.Init();

        Vibrator systemVibrator = eUtilsAppServices.INSTANCE.Vibrator();
        // Only a device with a vibrator gets a vibrator reference and the ringer receiver.
        // Otherwise vibrator stays null and Vibrate returns at once.
        if (systemVibrator.hasVibrator()) {
            vibrator = systemVibrator;
            // Re-apply the vibration state whenever the ringer mode changes
            ringerModeChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!"android.media.RINGER_MODE_CHANGED".equals(intent.getAction())) {
                        return;
                    }
                    // Vibrate reads the ringer mode again, so switching to silent cancels the
                    // pattern and switching back restarts it, as long as vibration was last
                    // enabled.
                    Vibrate(vibrateEnabled);
                }
            };
            eApplication.Instance()
                    .registerReceiver(ringerModeChangedReceiver, new IntentFilter("android.media.RINGER_MODE_CHANGED"));
        }

        isVoiceMuted = false;
        mediaItems.clear();
    }

    public void Done() {
        mediaButtonPressListener.Done();
        focusManager.Done();

        vibrator = null;

        isVoiceMuted = false;

        // The receiver exists only if Init found a vibrator, so the null check skips unregistering
        // on devices without one.
        if (ringerModeChangedReceiver != null) {
            eApplication.Instance().unregisterReceiver(ringerModeChangedReceiver);
            ringerModeChangedReceiver = null;
        }

        mediaItems.clear();
    }

    /**
     * Called by eMediaButtonPressListener for every volume-change broadcast, and forwards it to
     * the core with EventSend.
     */
    void VolumeButtonPressed() {
        eCore.EventSend(new eJNIEventMediaVolumeButtonPressed());
    }

    /**
     * The choice rests on the audio manager's live speakerphone state, not on voiceDirection. With
     * the speaker on it switches to NORMAL, otherwise to SPEAKER, so a Bluetooth route with the
     * speaker off moves to SPEAKER.
     */
    public boolean SpeakerphoneToggle() {
        eLog.INSTANCE.DEBUG("eMediaControl", "[SpeakerphoneToggle]");
        if (IsSpeakerphoneOn()) {
            return SpeakerphoneToggle(eVoiceDirection.NORMAL);
        } else {
            return SpeakerphoneToggle(eVoiceDirection.SPEAKER);
        }
    }

    /**
     * Every branch sets communication mode. Only BLUETOOTH_HEADSET starts SCO; the other branches
     * stop SCO first so audio leaves the headset. OFF and HEADSET take the same route as NORMAL.
     * The new direction is stored before the switch, and it is broadcast and true returned for
     * every value, including the default case.
     */
    public boolean SpeakerphoneToggle(eVoiceDirection _voiceDirectionNew) {
        eLog.INSTANCE.DEBUG("eMediaControl", "[SpeakerphoneToggle] " + _voiceDirectionNew);
        AudioManager audioManager = eUtilsAppServices.INSTANCE.AudioManager();
        voiceDirection = _voiceDirectionNew;
        switch (voiceDirection) {
            case OFF:
            case HEADSET:
            case NORMAL:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(false);
                break;
            case SPEAKER:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH_HEADSET:
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setSpeakerphoneOn(false);
                break;
            default:
                break;
        }

        eEventRouter.Send(new eEventMediaSpeakerSwitched(voiceDirection));
        return true;
    }

    private void FocusGranted(int _streamType, boolean _native) {
        // Uses EventPost, while the other forwards here use EventSend. _streamType is the core's
        // own stream type, and _native is the focus manager's grant result.
        eCore.EventPost(new eJNIEventMediaFocusGranted(_streamType, _native));
    }

    void FocusLoss(int _focusLossType, int _streamType) {
        // The event is built with the stream type first and the loss type second. FocusGain below
        // passes the gain type first.
        eCore.EventSend(new eJNIEventMediaFocusLoss(_streamType, _focusLossType));
    }

    void FocusGain(int _focusGainType, int _streamType) {
        eCore.EventSend(new eJNIEventMediaFocusGain(_focusGainType, _streamType));
    }

    public int StreamType(int _streamType) {
        // The indexOfKey check tells an absent key apart, giving -1 instead of the 0 that
        // SparseIntArray.get returns by default.
        return (mediaItems.indexOfKey(_streamType) >= 0) ? mediaItems.get(_streamType) : -1;
    }

    /**
     * Only asks the core to switch. isVoiceMuted changes later, when the core answers with event
     * 1007, which is handled in OnVoiceMuteSwitched. The result is EventSend's return value.
     */
    private boolean VoiceMuteSwitch(boolean _on) {
        eJNIEventMediaVoiceMuteSwitch event = new eJNIEventMediaVoiceMuteSwitch(_on);
        return eCore.EventSend(event);
    }

    public boolean VoiceMuteToggle() {
        // Because the flag changes only on confirmation, repeated calls made before the core
        // answers all request the same state.
        return VoiceMuteSwitch(!isVoiceMuted);
    }

    /**
     * With no vibrator the call returns before recording the state. In silent ringer mode the
     * pattern is cancelled, but vibrateEnabled still holds true, so a later ringer change restarts
     * it. API 26 and later use VibrationEffect; older versions use the array overload.
     */
    private void Vibrate(boolean _enabled) {
        if (vibrator == null) {
            return;
        }
        vibrateEnabled = _enabled;
        if (_enabled) {
            if (eUtilsAppServices.INSTANCE.AudioManager().getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                vibrator.cancel();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
            } else {
                vibrator.vibrate(VIBRATION_PATTERN, 0);
            }
        } else {
            vibrator.cancel();
        }
    }

    public void OnJNIEventHandle(eJNIEvent _event) {
        // The type codes are the core's media event ids, and any other code is ignored. Cast
        // supplies the concrete event subclass for each branch.
        switch (_event.type) {
            // focus request
            case 1000: {
                OnFocusRequest((eJNIEventMediaFocusRequest) _event.Cast());
                break;
            }
            // focus abandon
            case 1001: {
                OnFocusAbandon((eJNIEventMediaFocusAbandon) _event.Cast());
                break;
            }
            // voice mute switched
            case 1007: {
                OnVoiceMuteSwitched((eJNIEventMediaVoiceMuteSwitched) _event.Cast());
                break;
            }
            // output bitrate update
            case 1008: {
                OnOutputBitrateUpdate((eJNIEventMediaOutputBitrateUpdate) _event.Cast());
                break;
            }
        }
    }

    /**
     * Converts the core stream type to AudioManager's type and requests focus. The grant is
     * reported back under the core's original stream type.
     */
    private void OnFocusRequest(eJNIEventMediaFocusRequest _event) {
        int managersStreamType = eMediaStreamTypes.StreamTypeToAudioManagersType(_event.streamType);
        boolean result = focusManager.FocusRequest(managersStreamType, _event.isTransient);
        FocusGranted(_event.streamType, result);
    }

    private void OnFocusAbandon(eJNIEventMediaFocusAbandon _event) {
        int managersStreamType = eMediaStreamTypes.StreamTypeToAudioManagersType(_event.streamType);
        // Abandoning sends no reply to the core.
        focusManager.FocusAbandon(managersStreamType);
    }

    private void OnVoiceMuteSwitched(eJNIEventMediaVoiceMuteSwitched _event) {
        // The local flag follows the core's confirmation, and only then are app listeners told.
        isVoiceMuted = _event.on;
        eEventRouter.Send(new eEventMediaVoiceMuteSwitched(isVoiceMuted));

    }

    private void OnOutputBitrateUpdate(eJNIEventMediaOutputBitrateUpdate _event) {
        bitrate = _event.bitrate;
        // The event carries no value, so listeners read Bitrate() afterwards.
        eEventRouter.Send(new eEventMediaOutputBitrateUpdate());
    }

    public boolean IsSpeakerphoneOn() {
        // Reads the live system state, which can differ from voiceDirection if other code changed
        // the routing.
        return eUtilsAppServices.INSTANCE.AudioManager().isSpeakerphoneOn();
    }

    public boolean IsVoiceMuted() {
        return isVoiceMuted;
    }

    public int Bitrate() {
        return bitrate;
    }

    public boolean IsBluetoothScoOn() {
        return eUtilsAppServices.INSTANCE.AudioManager().isBluetoothScoOn();
    }

    public eVoiceDirection VoiceDirection() {
        return voiceDirection;
    }
}
