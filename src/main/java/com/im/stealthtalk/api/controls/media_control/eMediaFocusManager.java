/*
 * Requests and releases Android audio focus per stream type for eMediaControl. One listener per
 * stream type is kept in a sparse array and reused, and requesting a stream again first abandons
 * its earlier focus. System focus changes come back through that listener to OnFocusChanged, which
 * turns them into the core's numeric loss and gain codes and hands them to the owner. For the
 * voice-call stream, a granted request switches to communication mode with the speaker off, and
 * abandoning restores normal mode unless the ringer is silent. Done abandons every listener and
 * empties the map.
 */
package com.im.stealthtalk.api.controls.media_control;

import android.media.AudioManager;
import android.util.SparseArray;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.utils.eUtilsAppServices;

public class eMediaFocusManager {

    /**
     * Each instance is the token passed to requestAudioFocus and abandonAudioFocus, so abandoning
     * with the same instance releases exactly that request.
     */
    private class eAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        private int streamType;

        @Override
        public void onAudioFocusChange(int focusChange) {
            OnFocusChanged(streamType, focusChange);
        }

        eAudioFocusChangeListener(int _streamType) {
            streamType = _streamType;
        }

        /**
         * transient_ chooses AUDIOFOCUS_GAIN_TRANSIENT or AUDIOFOCUS_GAIN. The result is true only
         * for AUDIOFOCUS_REQUEST_GRANTED; a failed request changes no audio mode.
         */
        boolean Request(boolean transient_) {
            boolean result = (eUtilsAppServices.INSTANCE.AudioManager().requestAudioFocus(this, streamType, transient_ ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN) ==
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            if (result) {
                if (streamType== AudioManager.STREAM_VOICE_CALL) {
                    eLog.INSTANCE.DEBUG("eMediaService", "[eMediaFocusManager][eAudioFocusChangeListener][Request]");
                    eUtilsAppServices.INSTANCE.AudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
                    eUtilsAppServices.INSTANCE.AudioManager().setSpeakerphoneOn(false);
                }
            }
            return result;
        }

        void Abandon() {
            // In silent ringer mode the audio mode is left as it is, but focus is abandoned in
            // every case.
            if (streamType == AudioManager.STREAM_VOICE_CALL) {
                if (eUtilsAppServices.INSTANCE.AudioManager().getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    eLog.INSTANCE.DEBUG("eMediaService", "[eMediaFocusManager][eAudioFocusChangeListener][Abandon]");
                    eUtilsAppServices.INSTANCE.AudioManager().setMode(AudioManager.MODE_NORMAL);
                }
            }
            eUtilsAppServices.INSTANCE.AudioManager().abandonAudioFocus(this);
        }
    }

    private SparseArray<eAudioFocusChangeListener> listeners = new SparseArray<eAudioFocusChangeListener>();

    private eMediaControl owner;

    public void Init() {

    }

    public void Done() {
        for (int i = 0; i<listeners.size(); i++) {
            eAudioFocusChangeListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.Abandon();
            }
        }

        // After clearing, a later FocusRequest builds fresh listeners, so Init needs no setup.
        listeners.clear();
    }

    eMediaFocusManager(eMediaControl _owner) {
        owner = _owner;
    }

    /**
     * Abandoning first resets a voice-call stream to normal mode before Request sets communication
     * mode again. A listener stays in the map after FocusAbandon, so the next request reuses it.
     */
    boolean FocusRequest(int streamType, boolean transient_) {
        eAudioFocusChangeListener listener = listeners.get(streamType);
        if (listener == null) {
            listener = new eAudioFocusChangeListener(streamType);
            listeners.put(streamType, listener);
        } else {
            listener.Abandon();
        }

        return listener.Request(transient_);
    }

    void FocusAbandon(int streamType) {
        eAudioFocusChangeListener listener = listeners.get(streamType);
        if (listener != null) {
            listener.Abandon();
        }
    }

    // Maps the OS focus change to the core's focus loss (5..7) and gain (1..4) types
    private void OnFocusChanged(int _eStreamType, int _eFocusStateNew) {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), " _streamType / " + _eStreamType + " __focusStateNew/" + _eFocusStateNew);

        // The stream type passed on is AudioManager's type stored in the listener, not the core's.
        // For example, AUDIOFOCUS_LOSS_TRANSIENT on STREAM_VOICE_CALL becomes owner.FocusLoss(6,
        // STREAM_VOICE_CALL). Any focus value not listed here is ignored.
        switch (_eFocusStateNew) {
            case AudioManager.AUDIOFOCUS_LOSS: {
                owner.FocusLoss(5, _eStreamType);
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                owner.FocusLoss(6, _eStreamType);
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                owner.FocusLoss(7, _eStreamType);
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN: {
                owner.FocusGain(1, _eStreamType);
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                owner.FocusGain(2, _eStreamType);
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
                owner.FocusGain(3, _eStreamType);
                break;
            }
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE: {
                owner.FocusGain(4, _eStreamType);
                break;
            }
        }
    }

}
