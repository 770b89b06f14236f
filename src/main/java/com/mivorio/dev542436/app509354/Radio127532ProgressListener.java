/*
 * Each run applies showTimeNext to timeCurrentText and then flips the flag, so successive runs
 * alternate between VISIBLE and INVISIBLE. For example, with the flag true the label is shown and
 * the flag becomes false, so the next run hides it. Without the label, the flag stays as it is.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * One blink of Radio127532's time label while paused: shown and hidden on alternate runs.
 */
final class Radio127532ProgressListener implements Runnable {
    final Radio127532 radio;

    Radio127532ProgressListener(Radio127532 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentText != null) {
            this.radio.timeCurrentText.setVisibility(this.radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
            this.radio.showTimeNext = !this.radio.showTimeNext;
        }
    }
}
