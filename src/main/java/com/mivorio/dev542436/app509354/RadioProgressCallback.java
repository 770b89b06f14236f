/*
 * Flips the view once per call and never reschedules itself, so the caller sets the blinking
 * rhythm.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips the elapsed time between visible and invisible, so it blinks while paused.
 * showTimeNext holds this run's state and is then inverted.
 */
final class RadioProgressCallback implements Runnable {
	final Radio127507 radio;

	RadioProgressCallback(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no time view, showTimeNext is not flipped either.
		if (radio.timeCurrent != null) {
			radio.timeCurrent.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
