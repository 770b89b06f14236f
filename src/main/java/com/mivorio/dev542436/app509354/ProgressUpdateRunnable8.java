/*
 * Reads the playback service's position and writes it to the seek bar, if there is one, and to the
 * time text. While the service is playing, it posts radio.positionUpdater to run again after 1000
 * ms.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateRunnable8
    implements Runnable
{

    final Radio127526 radio;


    ProgressUpdateRunnable8(Radio127526 radio127526)
    {
        radio = radio127526;
    }

    @Override
    public final void run()
    {
        // Without a service, nothing is shown or scheduled.
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted, though the seek
                // bar still receives -1.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio127526.formatPosition(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else
            {
                // This branch handles the case with no seek bar. The repost goes through
                // timeCurrent, which must then be non-null.
                int position = radio.audioService.getPosition();
                if(position != -1)
                {
                    radio.setTimeText(Radio127526.formatPosition(position));
                } else
                {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
            }
    }
}
