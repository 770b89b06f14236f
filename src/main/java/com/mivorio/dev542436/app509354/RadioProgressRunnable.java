/*
 * Updates the playback position display once for the bound service.
 */
package com.mivorio.dev542436.app509354;

final class RadioProgressRunnable implements Runnable {
	final Radio127531 radio;
	
	RadioProgressRunnable(Radio127531 radio) {
		this.radio = radio;
	}

    @Override
    public final void run() {
        if (radio.audioService != null) {
        	if (radio.seekBar != null) {
        		int position = radio.audioService.getPosition();
        		// A position of -1 is shown as 0:00, while the seek bar still receives -1.
        		if (position != -1) {
        			radio.seekBar.setProgress(position);
        			Radio127531.showTimeText(radio, Radio127531.formatTime(position));
        		} else {
        			radio.seekBar.setProgress(position);
        			Radio127531.showTimeText(radio, "0:00");
        		}
        		// While the service is playing, positionUpdater is reposted after 1000 ms. Once
        		// playback stops, the repeating stops until something posts it again.
        		if (radio.audioService.isPlaying()) {
        			radio.seekBar.postDelayed(radio.positionUpdater, 1000);
        		}
        	} else {
        		// Without a seek bar only the time text updates.
        		Radio127531.showsCurrentTime();
        		// Without a seek bar, the position goes only to the time text, and the repost uses
        		// the time view.
        		int position = radio.audioService.getPosition();
        		if (position != -1) {
        			Radio127531.showTimeText(radio, Radio127531.formatTime(position));
        		} else {
        			Radio127531.showTimeText(radio, "0:00");
        		}
        		if (radio.audioService.isPlaying()) {
        			radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
        		}
        	}
        }
    }
}
