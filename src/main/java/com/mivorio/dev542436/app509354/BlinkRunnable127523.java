package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run toggles timeCurrentView between VISIBLE (0) and INVISIBLE (4). showTimeNext holds the
 * state to apply next. Nothing here reposts it.
 */
final class BlinkRunnable127523 implements Runnable {
    final Radio127523 radio;

    BlinkRunnable127523(Radio127523 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.showTimeNext) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.showTimeNext = !this.radio.showTimeNext;
        }
    }
}
