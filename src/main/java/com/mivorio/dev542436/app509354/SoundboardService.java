/*
 * Plays soundboard clips through the playback machinery inherited from AudioService.
 * onStartCommand routes each soundboard action string to an inherited control method, and the
 * get...Action overrides return those same strings. Once the player finishes preparing, onPrepared
 * marks the state Playing, updates the notification and starts playback. The stream hooks and the
 * before/after playback callbacks are empty, so this service adds no behaviour at those points.
 */
package com.mivorio.dev542436.app509354;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService 
{    

    // handlers
    
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service instance.
        return new ServiceBinder(this);
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {         
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.soundboard.action.PLAY".equals(action)) {              
                play(intent);                
            }       
            else if ("com.mivorio.dev542436.app509354.soundboard.action.PAUSE".equals(action)) {                
                pause(true);                
            }
            else if ("com.mivorio.dev542436.app509354.soundboard.action.SKIP".equals(action)) {
                skip();
            }
            else if ("com.mivorio.dev542436.app509354.soundboard.action.STOP".equals(action)) {
                stop();
            }
            else if ("com.mivorio.dev542436.app509354.soundboard.action.REWIND".equals(action)) {
                rewind();
            }
            else if ("com.mivorio.dev542436.app509354.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            }
            else if ("com.mivorio.dev542436.app509354.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev542436.app509354.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }
        // Unknown actions and null intents are ignored. With START_NOT_STICKY, the system does not
        // recreate the service after killing it until a new start request arrives.
        return START_NOT_STICKY;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {        
        setPlayerState(PlayerState.Playing);
        // The notification text is the track title followed by the localized playing string in
        // parentheses.
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")"); 
        startPlayer();
    }

   
    // action strings 
    
    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev542436.app509354.soundboard.action.PLAY";
    }
    
    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev542436.app509354.soundboard.action.PAUSE";
    }
    
    @Override
    public final String getStopAction() {
        return "com.mivorio.dev542436.app509354.soundboard.action.STOP";
    }
    
    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev542436.app509354.soundboard.action.SKIP";
    }
    
    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev542436.app509354.soundboard.action.REWIND";
    }
    
    @Override
    final int getResumeLeftVolume() {
        return 1;
    }
    
    @Override
    final int getResumeRightVolume() {
        return 2;
    }
    
    @Override
    protected final void onBeforePlay() {}
    
    @Override
    protected final void onAfterStop() {}
    
    @Override
    protected final void onPlaybackPaused() {}
    
    @Override
    protected final void onPlaybackStopped() {}
    
    @Override
    protected final void startStream(String url) {       
    }
    
    @Override
    protected final void resumeStream(String url, long temp) {       
    }
    
    @Override
    final void requestAudioFocus() {         
        // A request is made only when focus is not already held, asking for transient gain that
        // lets other audio duck. focusState changes only when requestFocus returns true, so a
        // refused request leaves the state unchanged and the next call tries again.
        if (focusState != FocusState.Focused) {        
            if (audioFocus != null && audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)){
                focusState = FocusState.Focused;
            }
        }
    }
    
    @Override
    final void play(Intent intent) {
        // When a clip is already playing, it is sought back to 0 ms before the base play handles
        // the intent, and only if the player supports SEEK_TO.
        if (playerState == PlayerState.Playing && player != null) {
            if (player.canPerform(PlayerCommand.SEEK_TO)) {
                player.seekTo (0);
            }
        }
        super.play (intent);        
    }
}
