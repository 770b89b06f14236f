package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127506BlinkRunnable implements Runnable {
    final Radio127506 radio;
    Radio127506BlinkRunnable(Radio127506 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips showTimeNext and toggles the time text, which makes it blink; a null text
     * view stops that.
     */
    @Override
    public final void run() {
            if (radio.timeCurrentText != null) {
                if (radio.showTimeNext) {
                    radio.timeCurrentText.setVisibility(View.VISIBLE);
                }
                else {
                    radio.timeCurrentText.setVisibility(View.INVISIBLE);
                }
                radio.showTimeNext = !radio.showTimeNext;
            }
    }
}
