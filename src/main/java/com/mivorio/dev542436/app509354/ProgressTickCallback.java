/*
 * Keeps no state of its own. The phase lives in Radio127536's fields, so the view's visibility and
 * showTimeNext change together on each run.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips Radio127536's current-time view between visible and invisible, so the time blinks
 * while playback is paused. showTimeNext decides this run's state and is then inverted.
 */
final class ProgressTickCallback implements Runnable {
	final Radio127536 radio;

	ProgressTickCallback(Radio127536 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Before that view exists, a run does nothing and leaves the phase as it is.
		if (radio.timeCurrentView != null) {
			radio.timeCurrentView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
