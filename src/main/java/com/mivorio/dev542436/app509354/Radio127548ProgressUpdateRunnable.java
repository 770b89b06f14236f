/*
 * A self-rescheduling Runnable: each run posts radio.progressUpdater again after 1000 ms. The loop
 * ends by itself once the service stops playing or is gone.
 */
package com.mivorio.dev542436.app509354;

/**
 * Shows Radio127548's playback position once a second while the service plays: on the seek bar
 * and as time text, or as time text alone when the screen has no seek bar.
 */
final class Radio127548ProgressUpdateRunnable implements Runnable {
	final Radio127548 radio;

	Radio127548ProgressUpdateRunnable(Radio127548 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// With no service bound, nothing is shown and nothing is rescheduled.
		if (radio.audioService == null) {
			return;
		}
		int pos = radio.audioService.getPosition();
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(pos);
		}
		// A position of -1 is shown as 0:00.
		radio.setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
		if (radio.audioService.isPlaying()) {
			// The delay is posted on whichever view exists; with neither view, the loop stops.
			if (radio.seekBar != null) {
				radio.seekBar.postDelayed(radio.progressUpdater, 1000);
			} else if (radio.currentTimeView != null) {
				radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
