/*
 * One blink step for Radio127539's time view. It neither reschedules itself nor reads the playback
 * state.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127539's current-time view between visible and invisible, so the time blinks
 * while playback is paused. showTimeNext decides this run's state and is then inverted.
 */
final class Radio127539ProgressCallback implements Runnable {
	final Radio127539 radio;

	Radio127539ProgressCallback(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no time view nothing changes, and showTimeNext keeps its value.
		if (radio.timeView != null) {
			radio.timeView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
