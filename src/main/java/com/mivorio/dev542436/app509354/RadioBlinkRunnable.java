package com.mivorio.dev542436.app509354;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio127512 radio;
    RadioBlinkRunnable(Radio127512 radio) {
        this.radio = radio;
    }
                
	/**
	 * Each run flips the time view's visibility. With no view, neither visibility nor showTimeNext
	 * changes.
	 */
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.showTimeNext) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
