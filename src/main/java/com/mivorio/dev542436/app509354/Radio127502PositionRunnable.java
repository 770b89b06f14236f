/*
 * Periodic tick that copies the audio service's position into the seek bar (when there is one) and
 * the current-time label. While the service is playing, it posts radio.timeTicker again after 1000
 * ms, so the chain ends once playback stops. It does nothing while audioService is null.
 */
package com.mivorio.dev542436.app509354;

final class Radio127502PositionRunnable
    implements Runnable
    {
        final Radio127502 radio;

        Radio127502PositionRunnable(Radio127502 radio)
        {
            this.radio = radio;
        }

        public final void run()
        {
            if(radio.audioService != null)
            {
                if(radio.seekBar != null)
                {
                    int position = radio.audioService.getPosition();
                    if(position != -1)
                    {
                        radio.seekBar.setProgress(position);
                        radio.setCurrentTime(TimeFormatter.format(position));
                    } else
                    {
                        // A position of -1 is still passed to setProgress, while the label falls
                        // back to "0:00".
                        radio.seekBar.setProgress(position);
                        radio.setCurrentTime("0:00");
                    }
                    if(radio.audioService.isPlaying())
                        radio.seekBar.postDelayed(radio.timeTicker, 1000L);
                } else
                {
                    // Without a seek bar the next tick is posted on timeCurrent, so that label
                    // must be non-null on this path whenever the service is playing.
                    int position = radio.audioService.getPosition();
                    if(position != -1)
                        radio.setCurrentTime(TimeFormatter.format(position));
                    else
                        radio.setCurrentTime("0:00");
                    if(radio.audioService.isPlaying())
                        radio.timeCurrent.postDelayed(radio.timeTicker, 1000L);
                }
            }
        }
    }
