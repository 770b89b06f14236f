/*
 * Updates the playback time shown on the radio and reposts radio.progressUpdater after 1000 ms
 * while the audio service reports playing, so updates stop once playback stops or the service is
 * null.
 */
package com.mivorio.dev542436.app509354;

final class PositionUpdater implements Runnable {
		private final Radio127501 radio;

		PositionUpdater(Radio127501 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			if (radio.audioService != null) {
				String text;

				if (radio.seekBar != null) {
					int pos = radio.audioService.getPosition();

					// A position of -1 shows 0:00 instead of a formatted time, though the seek bar
					// is still given -1.
					if (pos != -1) {
						radio.seekBar.setProgress(pos);
						text = TimeFormatter.format(pos);
						radio.setTimeText(text);
					} else {
						radio.seekBar.setProgress(pos);
						radio.setTimeText("0:00");
					}

					if (radio.audioService.isPlaying()) {
						radio.seekBar.postDelayed(radio.progressUpdater, 1000);
					}
				} else {

					// With no seek bar only the time label changes, and the repost goes through
					// timeCurrent instead.
					int pos = radio.audioService.getPosition();

					if (pos != -1) {
						text = TimeFormatter.format(pos);
						radio.setTimeText(text);
					} else {
						radio.setTimeText("0:00");
					}

					if (radio.audioService.isPlaying()) {
						radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
					}
				}
			}
		}
	}
