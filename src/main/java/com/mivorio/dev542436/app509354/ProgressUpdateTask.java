/*
 * Shows the audio service's playback position as time text, and on the seek bar when one exists. A
 * position of -1 shows 0:00. While the service is playing it reposts radio.progressUpdater after
 * 1000 ms, so the update repeats each second until playback stops.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateTask implements Runnable {
	final Radio127520 radio;
	ProgressUpdateTask(Radio127520 activity) {
		radio = activity;
	}
	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int time2 = radio.audioService.getPosition();
		    	if (time2 != -1) {
		    		radio.seekBar.setProgress(time2);
					radio.setTimeText(TimeFormatter.format(time2));
		    	} else {
		    		radio.seekBar.setProgress(time2);
					radio.setTimeText("0:00");
		    	}
		    	if (radio.audioService.isPlaying()) {
			        radio.seekBar.postDelayed(radio.progressUpdater, 1000);		        		
		    	}
			} else {
				int time2 = radio.audioService.getPosition();
		    	if (time2 != -1) {
					radio.setTimeText(TimeFormatter.format(time2));
		    	} else {
					radio.setTimeText("0:00");
		    	}
		    	if (radio.audioService.isPlaying()) {
			        // Without a seek bar the repost goes through timeCurrent, which must be
			        // non-null here.
			        radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);		        		
		    	}
			}
		}
	}
}
