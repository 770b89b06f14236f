/*
 * One blink step for Radio127537's current-time view. Each run shows or hides the view once and
 * does not reschedule itself.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127537's current-time view between visible and invisible, so the time blinks
 * while playback is paused. showTimeNext decides this run's state and is then inverted.
 */
final class Radio127537TickerListener implements Runnable {
	final Radio127537 radio;

	Radio127537TickerListener(Radio127537 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no time view nothing changes, and showTimeNext keeps its value for the next run.
		if (radio.currentTimeView != null) {
			radio.currentTimeView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
