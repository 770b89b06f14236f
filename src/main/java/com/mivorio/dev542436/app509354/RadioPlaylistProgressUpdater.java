/*
 * Copies the service's playback position into the seek bar and time text. While the service is
 * playing, it reposts radio.positionUpdater 1000 ms later, and once playback stops the chain ends.
 */
package com.mivorio.dev542436.app509354;

final class RadioPlaylistProgressUpdater implements Runnable {
    final Radio127512 radio;
    RadioPlaylistProgressUpdater(Radio127512 radio) {
        this.radio = radio;
    }
                
	public void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
					int position = radio.audioService.getPosition();
					// A position of -1 is shown as 0:00, but the bar is still set to -1.
					if(position != -1) {
						radio.seekBar.setProgress(position);
						radio.setTimeText(TimeFormatter.format(position));
					} else {
						radio.seekBar.setProgress(position);
						radio.setTimeText("0:00");
					}
					if(radio.audioService.isPlaying()) {
						radio.seekBar.postDelayed(radio.positionUpdater, 1000);
					}
			} else {
				// Without a seek bar, only the time text is updated, and currentTimeView carries
				// the 1000 ms repost.
				int position = radio.audioService.getPosition();
				if(position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
