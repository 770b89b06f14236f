package com.mivorio.dev542436.app509354;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Radio127500 owner;

	BlinkRunnable2(Radio127500 radio) {
		this.owner = radio;
	}

	@Override
	public final void run() {
		// Each run toggles the time text. showTimeNext decides this run's state and is flipped
		// for the next.
		if (owner.timeText != null) {
			if (owner.showTimeNext) {
				owner.timeText.setVisibility(View.VISIBLE);
			} else {
				owner.timeText.setVisibility(View.INVISIBLE);
			}
			owner.showTimeNext =  !owner.showTimeNext;
		}
	}
}
