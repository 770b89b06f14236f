/*
 * Refreshes the elapsed-time display from the playback position and reposts itself each second
 * while playing, on the seek bar when one exists or else on the time view.
 */
package com.mivorio.dev542436.app509354;

final class ProgressRunnable implements Runnable {
	final Radio127499 owner;

	ProgressRunnable(Radio127499 radio) {
		this.owner = radio;
	}

	@Override
	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				int pos = owner.audioService.getPosition();
				// A position of -1 shows 0:00, while the seek bar still receives -1.
				if (pos != -1) {
					owner.seekBar.setProgress(pos);
					Radio127499.showTimeText(owner, Radio127499.formatTime(pos));
				} else {
					owner.seekBar.setProgress(pos);
					Radio127499.showTimeText(owner, "0:00");
				}
				// keep updating once a second while playback continues
				if (owner.audioService.isPlaying()) {
					// Reposting is what keeps the loop going; once playback stops, the loop ends
					// until timeUpdater is posted again.
					owner.seekBar.postDelayed(owner.timeUpdater, 1000);
				}

			} else {
				Radio127499.showsElapsedTime();
				int pos = owner.audioService.getPosition();
				if (pos != -1) {
					Radio127499.showTimeText(owner, Radio127499.formatTime(pos));
				} else {
					Radio127499.showTimeText(owner, "0:00");
				}
				if (owner.audioService.isPlaying()) {
					// currentTimeView must be non-null on this path, or the post throws.
					owner.currentTimeView.postDelayed(
							owner.timeUpdater, 1000);
				}
			}
		}
	}
}
