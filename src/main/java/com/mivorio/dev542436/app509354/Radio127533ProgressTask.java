/*
 * Refreshes the playback position display and, while audio is playing, reposts the activity's
 * progressUpdater to run one second later. With a seek bar, the position goes to both the bar and
 * the time text; without one, only the text is updated. Nothing happens until the audio service is
 * bound. Once playback stops or pauses, nothing reposts, so the updates end.
 */
package com.mivorio.dev542436.app509354;

final class Radio127533ProgressTask implements Runnable
{
	final Radio127533 radio;
	
	Radio127533ProgressTask(Radio127533 radio)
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
                    Radio127533.showTime(radio, Radio127533.formatTime(position));
                }
                else
                {
                    radio.seekBar.setProgress(position);
                    Radio127533.showTime(radio, "0:00");
                }

                // Check once a second for change in position
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
            }
            else
            {
                // Without a seek bar, the time view carries the one-second repost.
                Radio127533.showsTime();
                // The repost below goes through currentTimeView, so this branch needs that view to
                // be non-null.
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio127533.showTime(radio, Radio127533.formatTime(position));
                else
                    Radio127533.showTime(radio, "0:00");

                // Check once a second for change in position
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
            }
        }
    }
}
