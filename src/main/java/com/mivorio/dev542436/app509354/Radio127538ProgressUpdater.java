/*
 * Refreshes the time text, and the seek bar when there is one, from the audio service's position.
 * It reposts positionUpdater every second while playing, so the updates stop once playback pauses
 * or ends. Without a service it returns at once and does not reschedule.
 */
package com.mivorio.dev542436.app509354;

final class Radio127538ProgressUpdater implements Runnable
{

    public final void run()
    {
        if(radio.audioService == null){
            return;
        }
        if(radio.seekBar != null){
            int position = radio.audioService.getPosition();
            // A position of -1 shows 0:00; any other value is formatted by TimeFormatter.
            if(position != -1){
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else{
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            if(radio.audioService.isPlaying()){
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            }
        } else{
            int position = radio.audioService.getPosition();
            if(position != -1){
                radio.setTimeText(TimeFormatter.format(position));
            } else{
                radio.setTimeText("0:00");
            }
            if(radio.audioService.isPlaying()){
                // With no seek bar the repost goes through timeCurrent, so the tick still runs on
                // the UI thread.
                radio.timeCurrent.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }

    private final Radio127538 radio;

    Radio127538ProgressUpdater(Radio127538 radio_127538)
    {
        radio = radio_127538;
    }
}// class Radio127538ProgressUpdater
