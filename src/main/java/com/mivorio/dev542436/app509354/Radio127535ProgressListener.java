/*
 * Toggles the visibility of Radio127535's current-time view on each run, using the showTimeNext
 * flag it shares with the activity, so repeated runs alternate between visible and invisible.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127535's current-time view between visible and invisible, so the time
 * blinks while playback is paused. showTimeNext decides this run's state and is then inverted.
 */
final class Radio127535ProgressListener implements Runnable {
	final Radio127535 radio;

	Radio127535ProgressListener(Radio127535 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no time view the flag is left unchanged, so the next run starts from the same
		// state.
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
