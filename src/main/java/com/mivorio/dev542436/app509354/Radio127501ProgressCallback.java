/*
 * A Runnable that switches the activity's timeCurrent view between VISIBLE and INVISIBLE on each
 * run, so repeated posting makes the clock blink. The next phase is kept in the activity's
 * showTimeNext flag, so every callback for the same activity shares it.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;

final class Radio127501ProgressCallback implements Runnable {
		private final Radio127501 radio;

		Radio127501ProgressCallback(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			if (radio.timeCurrent != null) {
				// Each run shows or hides the time text and then flips the flag, so repeated runs
				// alternate. It does nothing while timeText is null.
				if (radio.showTimeNext) {
					radio.timeCurrent.setVisibility(View.VISIBLE);
				} else {
					radio.timeCurrent.setVisibility(View.INVISIBLE);
				}

				radio.showTimeNext = !radio.showTimeNext;
			}
		}
	}
