/*
 * Polls the audio service's position for Radio127539. Each run reads getPosition once, updates the
 * seek bar and the time, and reposts radio.positionTicker on timeView after 1000 ms while
 * isPlaying holds.
 */
package com.mivorio.dev542436.app509354;

/**
 * Copies the service position to Radio127539's seek bar and elapsed time ("0:00" for -1), and runs
 * again a second later while playing.
 */
final class Radio127539PositionTicker implements Runnable {
	final Radio127539 radio;

	Radio127539PositionTicker(Radio127539 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no service there is no read and no repost, so the loop ends.
		if (radio.audioService != null) {
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			// -1 from getPosition is shown as 0:00 instead of being formatted; any other value
			// goes through formatPosition.
			Radio127539.setTime(radio, position != -1 ? Radio127539.formatPosition(position) : "0:00");
			if (radio.audioService.isPlaying() && radio.timeView != null) {
				// The loop stops once playback stops or timeView is null. A later start has to
				// post the ticker again.
				radio.timeView.postDelayed(radio.positionTicker, 1000);
			}
		}
	}
}
