/*
 * Updates the time text and seek bar from the playback position, then reposts positionUpdater
 * after one second while the service reports playing.
 */
package com.mivorio.dev542436.app509354;

final class ProgressRunnable2 implements Runnable {
	final Radio127500 owner;

	ProgressRunnable2(Radio127500 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				int pos = owner.audioService.getPosition();
				// A -1 from getPosition displays 0:00 but is still passed to the seek bar.
				if (pos != -1) {
					owner.seekBar.setProgress(pos);
					owner.setTimeText(TimeFormatter.format(pos));
				} else {
					owner.seekBar.setProgress(pos);
					owner.setTimeText("0:00");
				}
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(
							owner.positionUpdater, 1000);
				}
			} else {
				int pos = owner.audioService.getPosition();
				if (pos != -1) {
					owner.setTimeText(TimeFormatter.format(pos));
				} else {
					owner.setTimeText("0:00");
				}
				if (owner.audioService.isPlaying()) {
					// With no seek bar, timeText carries the loop and must exist here.
					owner.timeText.postDelayed(
							owner.positionUpdater, 1000);
				}
			}
		}
	}
}
