/*
 * Refreshes the playback position display through setTimeText and TimeFormatter and, while audio
 * is playing, reposts updateRunnable one second later. With a seek bar, the bar is updated too.
 * Nothing happens until the audio service is bound, and once playback stops or pauses, the updates
 * end.
 */
package com.mivorio.dev542436.app509354;

final class Radio127534ProgressTask implements Runnable
{
	final Radio127534 radio;
	
	Radio127534ProgressTask(Radio127534 radio)
	{
		this.radio = radio;
	}

 	@Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 means none is known; the bar is still set to -1 and the text
                // shows 0:00.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                // Check once a second for change in position
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.updateRunnable, 1000);
            }
            else
            {
                // The repost below goes through timeCurrentView, so this branch needs that view to
                // be non-null.
                int position = radio.audioService.getPosition();
                if (position != -1)
                	radio.setTimeText(TimeFormatter.format(position));
                else
                	radio.setTimeText("0:00");

                // Check once a second for change in position
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.updateRunnable, 1000);
            }
        }
    }
}
