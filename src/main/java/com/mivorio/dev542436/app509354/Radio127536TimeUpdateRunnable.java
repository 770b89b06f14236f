/*
 * Reads the playback position from Radio127536's audio service and copies it to the seek bar and
 * time text. While the service is still playing, it reposts the activity's timeUpdater on the time
 * view, which gives a one-second loop that ends once playback stops.
 */
package com.mivorio.dev542436.app509354;

/**
 * Copies the service position to Radio127536's seek bar and elapsed time ("0:00" for -1), and runs
 * again a second later while playing.
 */
final class Radio127536TimeUpdateRunnable implements Runnable {
	final Radio127536 radio;

	Radio127536TimeUpdateRunnable(Radio127536 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no bound service nothing is updated and nothing is rescheduled, so the loop stops.
		if (radio.audioService != null) {
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
				radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
			}
		}
	}
}
