/*
 * Wraps AudioManager audio focus. This object is the listener passed to requestAudioFocus, and
 * abandonFocus passes the same object so the system can match it to the request. Focus changes are
 * forwarded unchanged to AudioService.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the AudioManager for audio focus on the music stream and passes focus changes on to the
 * playback service.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(Context context, AudioService service) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    /** True when focus of the kind asked (an AudioManager.AUDIOFOCUS_GAIN* value) is granted. */
    boolean requestFocus(int focusGain) {
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED, such as AUDIOFOCUS_REQUEST_FAILED,
        // gives false.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGain)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Values such as AUDIOFOCUS_LOSS_TRANSIENT are passed on unchanged; the service decides
        // how to react.
        service.onAudioFocusChange(focusChange);
    }
}
