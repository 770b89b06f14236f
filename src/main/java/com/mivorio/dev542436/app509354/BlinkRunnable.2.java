package com.mivorio.dev542436.app509354;

import android.view.View;

final class BlinkRunnable implements Runnable {
		private final Radio127501 radio;

		BlinkRunnable(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			if (radio.timeText != null) {
				// Each run shows or hides the time text and then flips the flag, so repeated runs
				// alternate. It does nothing while timeText is null.
				if (radio.blinkVisible) {
					radio.timeText.setVisibility(View.VISIBLE);
				} else {
					radio.timeText.setVisibility(View.INVISIBLE);
				}

				radio.blinkVisible = !radio.blinkVisible;
			}
		}
	}
