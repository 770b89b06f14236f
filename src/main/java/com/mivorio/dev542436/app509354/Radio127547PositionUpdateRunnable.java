/*
 * Shows the playback service's position on the seek bar and in the elapsed-time text, then posts
 * radio.positionUpdater again after 1000 ms while the service is still playing. If a seek bar
 * exists, it carries the delayed post; otherwise the current time view does. Once playback stops,
 * no further post is made, so the updates end until something posts the runnable again. With no
 * audio service, nothing happens.
 */
package com.mivorio.dev542436.app509354;

final class Radio127547PositionUpdateRunnable implements Runnable 
{
        final Radio127547 radio;
        
        Radio127547PositionUpdateRunnable(final Radio127547 radio)
        {
                this.radio = radio;
        }
        
        public final void run()
        {
                if(radio.audioService != null)
                {
                        if(radio.seekBar != null)
                        {
                                int pos = radio.audioService.getPosition();
                                // A position of -1 shows 0:00 as the time; any other value goes
                                // through Radio127547.formatTime.
                                if(pos != -1)
                                {
                                        radio.seekBar.setProgress(pos);
                                        Radio127547.updateTime(radio, Radio127547.formatTime(pos));
                                }
                                else
                                {
                                        radio.seekBar.setProgress(pos);
                                        Radio127547.updateTime(radio, "0:00");
                                }
                                
                                if(radio.audioService.isPlaying())
                                {
                                        // The next run is queued only while isPlaying is true, so
                                        // pausing or stopping ends the one-second cycle.
                                        radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                                }
                        }
                        else
                        {
                                // Without a seek bar, only the time text is updated, using the
                                // same -1 rule.
                                int pos = radio.audioService.getPosition();
                                if(pos != -1)
                                {
                                        Radio127547.updateTime(radio, Radio127547.formatTime(pos));
                                }
                                else
                                {
                                        Radio127547.updateTime(radio, "0:00");
                                }
                                
                                if(radio.audioService.isPlaying())
                                {
                                        // timeCurrentView must be set here, because it carries the
                                        // delayed post whenever seekBar is null.
                                        radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                                }
                        }
                }
        }
}
