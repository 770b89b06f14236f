/*
 * Refreshes the elapsed-time text, and the seek bar when there is one, from the audio service's
 * position. It then reposts itself every second while playing, so the ticking stops once playback
 * pauses or ends. Without a service it does nothing and does not reschedule.
 */
package com.mivorio.dev542436.app509354;

final class Radio127537ProgressUpdater implements Runnable
{

    public final void run()
    {
        if(radio.audioService == null){
            return;
        }
        if(radio.seekBar != null){
            int position = radio.audioService.getPosition();
            // A position of -1 shows 0:00 instead of a formatted time.
            if(position != -1){
                radio.seekBar.setProgress(position);
                Radio127537.updateTimeText(radio, radio.formatTime(position));
            } else{
                radio.seekBar.setProgress(position);
                Radio127537.updateTimeText(radio, "0:00");
            }
            if(radio.audioService.isPlaying()){
                // The repost goes through whichever view exists, so the next tick also runs on the
                // UI thread.
                radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
            }
        } else{
            Radio127537.isTimeDisplayEnabled();
            int position = radio.audioService.getPosition();
            if(position != -1){
                Radio127537.updateTimeText(radio, radio.formatTime(position));
            } else{
                Radio127537.updateTimeText(radio, "0:00");
            }
            if(radio.audioService.isPlaying()){
                radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000L);
            }
        }
    }

    private final Radio127537 radio;

    Radio127537ProgressUpdater(Radio127537 radio_127537)
    {
        radio = radio_127537;
    }
}// class Radio127537ProgressUpdater
