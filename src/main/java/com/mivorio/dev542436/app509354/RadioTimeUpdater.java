/*
 * Reschedules radio.timeUpdater on timeCurrent after 1000 ms. The loop ends when playback stops,
 * the service is gone or there is no time view.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows the playing position on the seek bar and the elapsed time, once a second while playing.
 */
final class RadioTimeUpdater implements Runnable {
	final Radio127507 radio;

	RadioTimeUpdater(Radio127507 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			int pos = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				// The seek bar gets the raw position, -1 included.
				radio.seekBar.setProgress(pos);
			}
			// -1 means no position is known yet, and then "0:00" is shown.
			radio.setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
			if (radio.audioService.isPlaying() && radio.timeCurrent != null) {
				radio.timeCurrent.postDelayed(radio.timeUpdater, 1000);
			}
		}
	}
}
