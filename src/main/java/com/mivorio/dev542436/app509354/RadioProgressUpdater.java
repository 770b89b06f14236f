/*
 * Copies the service's playback position into the progress bar and time text. While the service is
 * playing, it reposts radio.updateTimeTask after 1000 ms, so the display ticks once a second until
 * playback stops.
 */
package com.mivorio.dev542436.app509354;

final class RadioProgressUpdater implements Runnable {
    final Radio127511 radio;
    RadioProgressUpdater(Radio127511 radio) {
        this.radio = radio;
    }
                
	public void run() {
		if(radio.audioService != null) {
			if(radio.progressBar != null) {
					int position = radio.audioService.getPosition();
					// A position of -1 shows 0:00, while the bar itself is still given -1.
					if(position != -1) {
						radio.progressBar.setProgress(position);
						Radio127511.showTimeText(radio, Radio127511.formatTime(position));
					} else {
						radio.progressBar.setProgress(position);
						Radio127511.showTimeText(radio, "0:00");
					}
					if(radio.audioService.isPlaying()) {
						radio.progressBar.postDelayed(radio.updateTimeTask, 1000);
					}
			} else {
				Radio127511.isRadio();
				// Without a progress bar, only the time text changes, and currentTimeView carries
				// the 1000 ms repost.
				int position = radio.audioService.getPosition();
				if(position != -1) {
					Radio127511.showTimeText(radio, Radio127511.formatTime(position));
				} else {
					Radio127511.showTimeText(radio, "0:00");
				}
				if(radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.updateTimeTask, 1000);
				}
			}
		}
	}
}
