package com.mivorio.dev542436.app509354;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. showTimeNext decides this
 * run's state and is then inverted.
 */
final class BlinkRunnable implements Runnable {
	final Radio127499 owner;

	BlinkRunnable(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void run() {
		if (owner.currentTimeView != null) {
			// alternate the visibility so the text flashes
			if (owner.showTimeNext) {
				owner.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// toggle it for next time
			owner.showTimeNext = !owner.showTimeNext;
		}
	}
}
