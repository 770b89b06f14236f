package com.mivorio.dev542436.app509354;

final class Radio127502PositionRunnable
    implements Runnable
    {
        final Radio127502 radio;

        Radio127502PositionRunnable(Radio127502 radio1)
        {
            radio = radio1;
        }

        /**
         * Reposts itself every 1000 ms only while the service reports playing. Once playback
         * stops, the loop ends and must be posted again.
         */
        public final void run()
        {
            if(radio.audioService != null)
            {
                if(radio.seekBar != null)
                {
                    int i = radio.audioService.getPosition();
                    // A position of -1 is shown as 0:00, but the seek bar still receives -1.
                    if(i != -1)
                    {
                        radio.seekBar.setProgress(i);
                        radio.setCurrentTime(TimeFormatter.format(i));
                    } else
                    {
                        radio.seekBar.setProgress(i);
                        radio.setCurrentTime("0:00");
                    }
                    if(radio.audioService.isPlaying())
                        radio.seekBar.postDelayed(radio.timeTicker, 1000L);
                } else
                {
                    // Without a seek bar, the loop is reposted on timeCurrent, so timeCurrent must
                    // be set in this case.
                    int j = radio.audioService.getPosition();
                    if(j != -1)
                        radio.setCurrentTime(TimeFormatter.format(j));
                    else
                        radio.setCurrentTime("0:00");
                    if(radio.audioService.isPlaying())
                        radio.timeCurrent.postDelayed(radio.timeTicker, 1000L);
                }
            }
        }
    }
