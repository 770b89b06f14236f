package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127521BlinkRunnable implements Runnable {
    private final Radio127521 radio;

    Radio127521BlinkRunnable(Radio127521 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing while timeCurrentView is null. Each run flips both visibility and showTimeNext,
     * so repeated runs blink the label.
     */
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.showTimeNext) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
