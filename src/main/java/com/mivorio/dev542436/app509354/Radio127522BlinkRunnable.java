package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127522BlinkRunnable implements Runnable {
    private final Radio127522 radio;

    Radio127522BlinkRunnable(Radio127522 radio) {
        this.radio = radio;
    }

    public final void run() {
        // No-op while timeCurrentView is null. Each run flips visibility and showTimeNext,
        // making the label blink.
        if (radio.timeCurrentView != null) {
            if (radio.showTimeNext)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
